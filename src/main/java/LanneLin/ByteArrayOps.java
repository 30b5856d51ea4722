package LanneLin;

/**
 * Integers of length bytes in a byte array, little-endian; getLong zero-extends.
 */
class ByteArrayOps {
    static void putLong(long value, byte[] data, int address, int length) {
        for (int i = 0; i < length; i++)
            data[address + i] = (byte) (value >>> (8 * i));
    }

    static long getLong(byte[] data, int address, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--)
            value = (value << 8) | (data[address + i] & 0xff);
        return value;
    }
}
