package LanneLin;

/**
 * Marker type for the options of a session.
 */
interface SessionOptions {
}
