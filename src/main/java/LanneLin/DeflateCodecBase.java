package LanneLin;

/**
 * A Deflate64 compressor: the input goes out in blocks of the fixed Huffman codes, as literals and
 * as matches of up to 65538 bytes found up to 65536 bytes back. The subclass fills the length and
 * distance tables. state is 0 before any block, 1 inside the open block, 2 once finished.
 */
abstract class DeflateCodecBase {
    protected int[] lengthBase = new int[29];
    protected int[] lengthExtraBits = new int[29];
    protected int[] distanceBase = new int[32];
    protected int[] distanceExtraBits = new int[32];
    protected long bitBuffer;
    protected int bitCount;
    protected int state;
    protected HuffmanCoder huffman;
    protected SlidingWindow window;
    private final ByteAccumulator output = new ByteAccumulator();

    protected abstract void initTables();

    public void write(byte[] data, int off, int len) {
        if (state == 0) {
            // BFINAL 0, BTYPE 01: a block of fixed codes
            writeBits(2, 3);
            state = 1;
        }
        while (len > 0) {
            int n = Math.min(len, window.size);
            int pos = window.add(data, off, n);
            int end = pos + n;
            while (pos < end) {
                int length = window.match(pos, end);
                if (length == 0) {
                    writeSymbol(window.byteAt(pos++));
                    continue;
                }
                int i = code(length, lengthBase, lengthExtraBits, 28);
                writeSymbol(257 + i);
                writeBits(length - lengthBase[i], lengthExtraBits[i]);
                int d = code(window.distance, distanceBase, distanceExtraBits, 32);
                writeBits(huffman.distanceCodes[d], huffman.distanceLengths[d]);
                writeBits(window.distance - distanceBase[d], distanceExtraBits[d]);
                pos += length;
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Closes the open block, adds an empty final block and returns the whole compressed stream.
     */
    public byte[] finish() {
        if (state == 1)
            writeSymbol(256);
        writeBits(3, 3);
        writeSymbol(256);
        writeBits(0, (8 - bitCount) & 7);
        state = 2;
        return output.toByteArray();
    }

    /**
     * The last of the first count codes whose range holds value, else the code after them.
     */
    private static int code(int value, int[] base, int[] extraBits, int count) {
        int found = count;
        for (int i = 0; i < count; i++)
            if (value >= base[i] && value - base[i] < 1 << extraBits[i])
                found = i;
        return found;
    }

    private void writeSymbol(int symbol) {
        writeBits(huffman.literalCodes[symbol], huffman.literalLengths[symbol]);
    }

    private void writeBits(int value, int count) {
        bitBuffer |= (long) value << bitCount;
        bitCount += count;
        for (; bitCount >= 8; bitCount -= 8) {
            output.write((int) bitBuffer);
            bitBuffer >>>= 8;
        }
    }
}
