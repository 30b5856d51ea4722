package LanneLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growing byte buffer whose backing array can be read and written in place.
 */
public class ByteAccumulator extends ByteArrayOutputStream {

    public void append(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void append(byte[] bytes, int offset, int length) {
        write(bytes, offset, length);
    }

    public void append(byte b) {
        write(b);
    }

    /**
     * The live backing array; only the first size() bytes are data.
     */
    public byte[] getBuffer() {
        return buf;
    }

    public int length() {
        return count;
    }

    public String getText() {
        return new String(buf, 0, count, StandardCharsets.UTF_8);
    }

    /**
     * A copy of the bytes from start up to, not including, end.
     */
    public byte[] copyRange(int start, int end) {
        return Arrays.copyOfRange(buf, start, end);
    }
}
