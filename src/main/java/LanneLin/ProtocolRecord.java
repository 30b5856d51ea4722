package LanneLin;

/**
 * A record of a secure-transport protocol, as a MessageFilter sees it.
 */
class ProtocolRecord {
}
