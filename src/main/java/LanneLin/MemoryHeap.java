package LanneLin;

/**
 * A byte array holding records of 4-byte unsigned slots, read and written through a
 * MemoryAccessor.
 */
class MemoryHeap {
    private final byte[] memory;
    private final MemoryAccessor accessor = new UnsafeMemoryAccessor();

    MemoryHeap(int size) {
        memory = new byte[size];
    }

    long readLong(int address) {
        return accessor.getLong(memory, address, 4);
    }

    void writeLong(int address, long value) {
        accessor.putLong(value, memory, address, 4);
    }
}
