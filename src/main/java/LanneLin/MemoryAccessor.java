package LanneLin;

/**
 * Puts and gets an integer of length bytes at an address in a byte array.
 */
abstract class MemoryAccessor {
    public abstract void putLong(long value, byte[] data, int address, int length);

    public abstract long getLong(byte[] data, int address, int length);
}
