package LanneLin;

/**
 * Marker type for the protocol state of a session.
 */
interface ProtocolState {
}
