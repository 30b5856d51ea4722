package LanneLin;

/**
 * A running count.
 */
class Counter {
    public long count;

    public void clear() {
        count = 0;
    }
}
