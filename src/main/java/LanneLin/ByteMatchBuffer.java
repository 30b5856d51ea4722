package LanneLin;

/**
 * The received bytes that expected patterns are matched against. After each chunk only that chunk
 * is kept, so a pattern split over two chunks still matches.
 */
class ByteMatchBuffer extends ByteAccumulator {

    public void clear() {
        reset();
    }

    public byte[] toBytes() {
        return toByteArray();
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
