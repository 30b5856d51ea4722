package LanneLin;

/**
 * The store of TLS sessions a connection may resume.
 */
class SessionCache {
}
