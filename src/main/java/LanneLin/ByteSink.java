package LanneLin;

/**
 * Receives decoded bytes.
 */
interface ByteSink {
    void write(byte[] b, int off, int len);
}
