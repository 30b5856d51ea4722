package LanneLin;

/**
 * Rewrites the data received on a channel before it is handled.
 */
interface ByteFilter {
    byte[] apply(byte[] data);
}
