package LanneLin;

class MemoryCursor extends HeapNode
{
    private long localValue2;

    public MemoryCursor (MemoryHeap heap, int address)
    {
        super(heap, address);
    }

    public MemoryCursor ()
    {
    }

    /**
     * With no heap, the value lives in localValue2. Otherwise it is the long stored 8 bytes past
     * the record address.
     */
    public long getValue2()
    {
        if (this.heap == null)
        {
            return this.localValue2;
        }
        return this.heap.readLong(this.address + 8);
    }

    public void setValue2(long value)
    {
        if (this.heap == null)
        {
            this.localValue2 = value;
            return;
        }
        this.heap.writeLong(this.address + 8, value);
    }

    /**
     * The pointer gets the heap and the address as they are now; advancing this cursor later does
     * not move it.
     */
    public static MemoryPointer snapshot(MemoryCursor cursor)
    {
        return new MemoryPointer(cursor.heap, cursor.address);
    }

    /**
     * Records are 12 bytes apart, so advance(2) moves the address forward by 24. Returns the new
     * address.
     */
    public int advance(int n)
    {
        this.address += n * 12;
        return this.address;
    }
}
