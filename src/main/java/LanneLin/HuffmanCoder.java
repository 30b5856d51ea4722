package LanneLin;

import java.util.Arrays;

/**
 * The fixed literal/length and distance codes of Deflate (RFC 1951, 3.2.6), which Deflate64
 * shares. Codes are canonical, built from their lengths, and kept bit-reversed as the stream
 * sends them.
 */
class HuffmanCoder {
    final int[] literalCodes = new int[288];
    final int[] literalLengths = new int[288];
    final int[] distanceCodes = new int[32];
    final int[] distanceLengths = new int[32];

    HuffmanCoder() {
        for (int i = 0; i < 288; i++)
            literalLengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
        Arrays.fill(distanceLengths, 5);
        assign(literalLengths, literalCodes);
        assign(distanceLengths, distanceCodes);
    }

    private static void assign(int[] lengths, int[] codes) {
        int[] count = new int[16];
        for (int length : lengths)
            count[length]++;
        int[] next = new int[16];
        for (int bits = 2, code = 0; bits < 16; bits++) {
            code = (code + count[bits - 1]) << 1;
            next[bits] = code;
        }
        for (int i = 0; i < lengths.length; i++)
            codes[i] = Integer.reverse(next[lengths[i]]++) >>> (32 - lengths[i]);
    }
}
