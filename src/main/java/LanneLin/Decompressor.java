package LanneLin;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib inflation over the JDK's Inflater; input not yet used is kept across feeds. A format error
 * comes out of read as a ComponentRuntimeException.
 */
class Decompressor {
    private final Inflater inflater = new Inflater();
    private byte[] input = new byte[0];

    void feed(byte[] data, int off, int len) {
        int rest = inflater.getRemaining();
        byte[] next = new byte[rest + len];
        System.arraycopy(input, input.length - rest, next, 0, rest);
        System.arraycopy(data, off, next, rest, len);
        input = next;
        inflater.setInput(input);
    }

    /**
     * The count of bytes inflated into buf; 0 when more input is needed.
     */
    int read(byte[] buf, int off, int len) {
        try {
            return inflater.inflate(buf, off, len);
        } catch (DataFormatException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    void close() {
        inflater.end();
    }
}
