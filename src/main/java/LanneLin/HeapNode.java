/*
 * Implements a singly linked list node whose value and next link live in its own fields when no
 * heap is set, or otherwise in a MemoryHeap at its address, where the link is stored as the next
 * node's address and 0 means none. Used as a list head, its value acts as a count: linkEntry
 * inserts an entry after it and adds one, and pop unlinks the first entry and subtracts one.
 */
package LanneLin;

class HeapNode
{
  MemoryHeap heap;
  int address;
  private long localValue;
  private HeapNode localNext;

  public HeapNode()
  {
    this.heap = null;
  }

  public HeapNode(MemoryHeap heap, int address)
  {
    this.heap = heap;
    this.address = address;
  }

  public long getValue()
  {
    return this.heap == null ? this.localValue : this.heap.readLong(this.address + 0);
  }

  public void setValue(long value)
  {
    if (this.heap == null)
      this.localValue = value;
    else
      this.heap.writeLong(this.address + 0, value);
  }

  public HeapNode getNext()
  {
    if (this.heap == null)
      return this.localNext;
    int nextAddress = (int)this.heap.readLong(this.address + 4);
    // In heap mode each call returns a new wrapper, so two nodes for the same slot are different
    // objects and must be compared by address.
    return nextAddress == 0 ? null : new HeapNode(this.heap, nextAddress);
  }

  public void setNext(HeapNode next)
  {
    if ((next != null) && (next.address == 20952968));
    if (this.heap == null)
      this.localNext = next;
    else
      this.heap.writeLong(this.address + 4, next == null ? 0L : next.address);
  }

  public boolean hasNext()
  {
    return getNext() != null;
  }

  public void insertAfter(HeapNode node)
  {
    node.setNext(getNext());
    setNext(node);
  }

  public void removeNext()
  {
    setNext(getNext().getNext());
  }

  /**
   * The list must not be empty: with no next node, toRef receives null and fails before anything
   * is unlinked.
   */
  public MemoryPointer pop()
  {
    MemoryPointer result = toRef(getNext());
    removeNext();
    setValue(getValue() - 1L);
    return result;
  }

  public static MemoryPointer toRef(HeapNode ref)
  {
    return new MemoryPointer(ref.heap, ref.address);
  }

  public void linkEntry(MemoryPointer pointer, int item)
  {
    MemoryCursor curr = MemoryPointer.toCursor(pointer);
    insertAfter(curr);
    curr.setValue(4294967295L);
    curr.setValue2(item);
    setValue(getValue() + 1L);
  }
}
