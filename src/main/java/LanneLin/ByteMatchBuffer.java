package LanneLin;

import java.io.ByteArrayOutputStream;

/**
 * The received bytes that expected patterns are matched against. After each chunk only that chunk
 * is kept, so a pattern split over two chunks still matches.
 */
class ByteMatchBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void clear() {
        bytes.reset();
    }

    public void append(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public byte[] toBytes() {
        return bytes.toByteArray();
    }

    /** Drops everything before the last chunk. */
    public void keepTail(byte[] lastChunk) {
        clear();
        append(lastChunk);
    }

    /** True when the pattern occurs in the buffer. */
    public static boolean contains(byte[] buffer, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= buffer.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (buffer[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
