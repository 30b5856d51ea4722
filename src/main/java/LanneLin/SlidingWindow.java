package LanneLin;

import java.util.Arrays;

/**
 * The LZ77 history: the input bytes, of which the last size before the current position can be
 * matched, with hash chains over 3-byte prefixes to find the longest earlier match. Input is added
 * at most size bytes at a time.
 */
class SlidingWindow {
    final int size;
    private final int mask;
    private final byte[] data;
    private final int[] prev;
    private final int[] head = new int[1 << 15];
    private int end;
    private int hashed;
    int distance;

    SlidingWindow(int size) {
        this.size = size;
        data = new byte[2 * size];
        prev = new int[2 * size];
        mask = 2 * size - 1;
        Arrays.fill(head, -1);
    }

    /**
     * Adds len bytes and returns the position of the first.
     */
    int add(byte[] bytes, int off, int len) {
        for (int i = 0; i < len; i++)
            data[(end + i) & mask] = bytes[off + i];
        end += len;
        return end - len;
    }

    int byteAt(int pos) {
        return data[pos & mask] & 0xff;
    }

    private int hash(int pos) {
        return ((byteAt(pos) << 10) ^ (byteAt(pos + 1) << 5) ^ byteAt(pos + 2)) & 0x7fff;
    }

    /**
     * The length of the longest match for the bytes at pos that ends before limit, at most 65538
     * and 0 when under 3; its distance is left in distance.
     */
    int match(int pos, int limit) {
        for (; hashed < pos && hashed + 3 <= end; hashed++) {
            int h = hash(hashed);
            prev[hashed & mask] = head[h];
            head[h] = hashed;
        }
        if (pos + 3 > limit)
            return 0;
        int max = Math.min(limit - pos, 65538);
        int best = 0;
        int chain = 64;
        for (int cand = head[hash(pos)]; cand >= 0 && pos - cand <= size && chain-- > 0; cand = prev[cand & mask]) {
            int n = 0;
            while (n < max && byteAt(cand + n) == byteAt(pos + n))
                n++;
            if (n > best) {
                best = n;
                distance = pos - cand;
            }
        }
        return best >= 3 ? best : 0;
    }
}
