package LanneLin;

/**
 * The tar header's mode field: octal digits right-aligned in 7 bytes, padded with '0', then NUL.
 */
class ModeBits {
    static void apply(byte[] mode, byte[] modeBytes) {
        int digits = modeBytes.length - 1;
        for (int i = 0; i < digits; i++) {
            int from = mode.length - digits + i;
            modeBytes[i] = from >= 0 ? mode[from] : (byte) '0';
        }
        modeBytes[digits] = 0;
    }
}
