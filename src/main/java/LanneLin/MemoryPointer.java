package LanneLin;

/**
 * The address of a record in a MemoryHeap.
 */
class MemoryPointer {
    MemoryHeap heap;
    int address;

    MemoryPointer(MemoryHeap heap, int address) {
        this.heap = heap;
        this.address = address;
    }

    static MemoryCursor toCursor(MemoryPointer pointer) {
        return new MemoryCursor(pointer.heap, pointer.address);
    }
}
