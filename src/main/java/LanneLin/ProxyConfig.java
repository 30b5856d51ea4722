package LanneLin;

/**
 * HTTP settings for the feeds of one host. Null strings and -1 numbers are unset.
 */
class ProxyConfig {
    public String credentials;
    public String accept;
    public String ifModifiedSince;
    public String method;
    public String headers;
    public String proxyServer;
    public String proxyUser;
    public String proxyPassword;
    public long timeout = -1;
    public int followRedirects = -1;
    public int proxyPort = -1;
    public int proxyAuthScheme = -1;
    public int proxySsl = -1;
    public int sslProtocols = -1;
    public boolean allowNotModified;
}
