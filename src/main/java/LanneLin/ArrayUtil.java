package LanneLin;

/**
 * Array helpers.
 */
class ArrayUtil {
    private ArrayUtil() {
    }

    /** A new array with the same bytes; null stays null. */
    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }
}
