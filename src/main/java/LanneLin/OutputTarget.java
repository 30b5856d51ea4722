package LanneLin;

/**
 * The consumer of a decoded body; finish is set on the pieces written when the body ends.
 */
interface OutputTarget {
    void writeData(byte[] data, int off, int len, boolean finish);

    void writeDataAlternate(byte[] data, int off, int len, boolean finish);
}
