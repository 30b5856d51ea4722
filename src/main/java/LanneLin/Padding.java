package LanneLin;

/**
 * Padding values of a parsed message.
 */
class Padding {
    /** No padding: an empty array, so that the state never holds null padding. */
    public static final byte[] NONE = new byte[0];
}
