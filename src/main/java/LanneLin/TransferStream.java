package LanneLin;

/**
 * Base of the streams that carry a transfer.
 */
abstract class TransferStream {
    /**
     * The count as an int, clamped to the int range.
     */
    static int toInt(long count) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, count));
    }
}
