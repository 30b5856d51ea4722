package LanneLin;

/**
 * A key or trust manager handed to a TLS connection.
 */
class CertificateManager {
}
