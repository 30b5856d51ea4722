/*
 * Shared header-name constants; the private constructor prevents anyone from creating instances.
 */
package LanneLin;

/**
 * HTTP header names.
 */
class HeaderNames {
    static final String AUTHORIZATION = "Authorization";
    static final String PROXY_AUTHORIZATION = "Proxy-Authorization";
    static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    private HeaderNames() {
    }
}
