/*
 * Buffers input bytes into a 64-byte block and runs compress each time the block fills, mixing it
 * into eight 32-bit state words. engineDigest pads the message with 0x80, zeros and the 64-bit bit
 * count, reads the state out big-endian, then resets so the object is ready for a new message.
 * copyTo duplicates a running hash into another instance.
 */
package LanneLin;

/**
 * The SHA-256 compression (FIPS 180-4). The output is the first bitLength/8 bytes of the state; a
 * subclass sets bitLength and loads its own start words in reset(), which also runs after each digest.
 */
public class Sha2Digest extends Digest {
    /**
     * One constant is added in each round t of compress.
     */
    private static final int[] K = {
        0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
        0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
        0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
        0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
        0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
        0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
        0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
        0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
    };

    protected int bitLength = 256;
    protected int[] state = new int[8];
    private final byte[] block = new byte[64];
    private final int[] w = new int[64];
    /**
     * Counts the bytes hashed since reset; its low six bits give how full the block is.
     */
    private long count;

    public Sha2Digest() {
        super("SHA-2");
        reset();
    }

    @Override
    public void reset() {
        count = 0;
        state[0] = 0x6a09e667;
        state[1] = 0xbb67ae85;
        state[2] = 0x3c6ef372;
        state[3] = 0xa54ff53a;
        state[4] = 0x510e527f;
        state[5] = 0x9b05688c;
        state[6] = 0x1f83d9ab;
        state[7] = 0x5be0cd19;
    }

    protected void copyTo(Sha2Digest other) {
        other.bitLength = bitLength;
        other.count = count;
        System.arraycopy(state, 0, other.state, 0, 8);
        System.arraycopy(block, 0, other.block, 0, 64);
    }

    @Override
    protected int engineGetDigestLength() {
        return bitLength / 8;
    }

    @Override
    protected void engineReset() {
        reset();
    }

    @Override
    protected void engineUpdate(byte input) {
        // The count before the increment picks the slot; for example, the 65th byte (count 64)
        // goes to slot 0 of a new block.
        block[(int) (count++ & 63)] = input;
        if ((count & 63) == 0)
            compress();
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int length) {
        for (int i = 0; i < length; i++)
            engineUpdate(input[offset + i]);
    }

    @Override
    protected byte[] engineDigest() {
        // The bit length is taken before padding changes count; for example, 3 bytes give 24.
        long bits = count * 8;
        engineUpdate((byte) 0x80);
        // Adds zeros until 56 bytes sit in the block, leaving 8 for the length. Three bytes of
        // input take 0x80 and 52 zeros, while 60 bytes spill into a second block (count 120, then
        // 128).
        while ((count & 63) != 56)
            engineUpdate((byte) 0);
        // Writes the length high byte first; the last byte fills the block and triggers compress.
        for (int i = 7; i >= 0; i--)
            engineUpdate((byte) (bits >>> (i * 8)));
        byte[] out = new byte[bitLength / 8];
        // Takes word i/4 and byte i%4 from the top; for example, i=5 shifts state[1] right by 16.
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (state[i / 4] >>> (24 - (i % 4) * 8));
        // Clears the state so the next message starts fresh.
        reset();
        return out;
    }

    private void compress() {
        for (int t = 0; t < 16; t++)
            w[t] = (block[t * 4] & 0xff) << 24 | (block[t * 4 + 1] & 0xff) << 16
                    | (block[t * 4 + 2] & 0xff) << 8 | (block[t * 4 + 3] & 0xff);
        // Expands the 16 message words to 64.
        for (int t = 16; t < 64; t++) {
            int s0 = Integer.rotateRight(w[t - 15], 7) ^ Integer.rotateRight(w[t - 15], 18) ^ (w[t - 15] >>> 3);
            int s1 = Integer.rotateRight(w[t - 2], 17) ^ Integer.rotateRight(w[t - 2], 19) ^ (w[t - 2] >>> 10);
            w[t] = w[t - 16] + s0 + w[t - 7] + s1;
        }
        int a = state[0], b = state[1], c = state[2], d = state[3];
        int e = state[4], f = state[5], g = state[6], h = state[7];
        // Each round adds with int wraparound, which gives the sums modulo 2^32.
        for (int t = 0; t < 64; t++) {
            int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
                    + ((e & f) ^ (~e & g)) + K[t] + w[t];
            int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
                    + ((a & b) ^ (a & c) ^ (b & c));
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        // Adds the round result into the state, which carries over to the next block.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
    }
}
