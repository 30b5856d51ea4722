/*
 * Implements MemoryAccessor by handing each long read and write to ByteArrayOps with unchanged
 * arguments.
 */
package LanneLin;

class UnsafeMemoryAccessor extends MemoryAccessor {
	@Override
	public void putLong(long value, byte[] data, int address, int length) {
		ByteArrayOps.putLong(value, data, address, length);
	}

	@Override
	public long getLong(byte[] data, int address, int length) {
		return ByteArrayOps.getLong(data, address, length);
	}
}
