package LanneLin;

/**
 * Output buffer written only up to limit. New bytes come either from outside through tryWrite, or
 * from earlier output a given distance back through tryCopyMatch.
 */
public class ByteWindow
{
	private long windowStart;


	private long writePos;

	private long limit;

	private long readPos = 0;

	ByteAccumulator buffer = new ByteAccumulator();

	public ByteWindow ()
	{
		this.windowStart = 0;
		this.writePos = 0;
	}

	/**
	 * The limit is relative to the current write position. With writePos 100, setLimit(50) allows
	 * writing up to position 150.
	 */
	public void setLimit (long limit)
	{
		this.limit = this.writePos + limit;
	}

	public int available ()
	{
		return (int) (this.writePos - this.readPos);
	}

	/**
	 * Copies at most len bytes, or fewer if less has been written, and returns the number copied.
	 */
	public int read (byte[] buf, int off, int len)
	{
		int end = (int) (this.readPos + len);
		if (end > this.writePos)
		{
			end = (int) this.writePos;
		}
		byte[] b = this.buffer.copyRange((int) this.readPos, end);

		System.arraycopy(b, 0, buf, off, b.length);
		this.readPos += b.length;
		return b.length;
	}

	/**
	 * Fails without writing anything when len exceeds the space left before limit.
	 */
	public boolean tryWrite (byte[] buf, int off, int len)
	{
		int pos = (int) this.writePos;

		if (this.limit - pos < len)
		{
			return false;
		}

		putBytes(pos, buf, off, len);

		this.writePos = pos + len;
		return true;
	}

	private static void copyForward (
		byte[] src,
		int srcoff,
		byte[] dst,
		int dstoff,
		int len)
	{
		for (int i = 0; i < len; i++)
		{
			dst[dstoff + i] = src[srcoff + i];
		}
	}

	/**
	 * Positions inside the current buffer are overwritten in place; positions past its end are
	 * appended.
	 */
	private void putBytes (int idx, byte[] data, int off, int len)
	{
		for (int i = 0; i < len; i++)
		{
			byte b = data[off + i];
			if (idx + i >= this.buffer.size())
			{
				this.buffer.append(b);
			} else
			{
				this.buffer.getBuffer()[idx + i] = b;
			}
		}
	}

	
	public boolean tryCopyMatch (int distance, int length)
	{
		int pos = (int) this.writePos;

		long free = this.limit - pos;
		assert pos >= this.windowStart;
		// A match may not reach back before windowStart. With 3 bytes written, distance 4 is
		// rejected.
		if ((pos - this.windowStart) <= distance - 1)
		{
			return false;
		}

		// The fast path always writes 16 bytes but advances writePos by only length; free >= 16 keeps
		// those extra bytes within the limit. The second block is read after the first is written,
		// so distances of 8 to 15 see the new bytes.
		if ((length <= 16) && (distance >= 8) && (free >= 16))
		{
			byte[] copy = new byte[8];
			copyEightBytes(
				this.buffer.getBuffer(),
				pos - distance,
				copy,
				0);
			this.putBytes(pos, copy, 0, copy.length);
			copyEightBytes(
				this.buffer.getBuffer(),
				pos - distance + 8,
				copy,
				0);
			this.putBytes(pos + 8, copy, 0, copy.length);
		} else
		{
			byte[] buffer = this.buffer.getBuffer();
			// The buffer is zero-extended first so that positions up to pos+length exist before the
			// array is written directly.
			int missing = pos + length - this.buffer.size();
			if (missing > 0)
			{
				this.buffer.append(new byte[missing]);
				buffer = this.buffer.getBuffer();
			}
			// Both branches copy forward one byte at a time, so an overlapping match repeats its
			// pattern. Distance 1 with length=4 writes the previous byte 4 times.
			if (free >= length + ByteWindow.safetyMargin)
			{
				copyForward(
					buffer,
					pos - distance,
					buffer,
					pos,
					length);
			} else if (free < length)
			{
				return false;
			} else
			{
				copyByteByByte(
					buffer,
					pos - distance,
					buffer,
					pos,
					length);
			}
		}

		this.writePos = pos + length;
		return true;
	}
	
	/**
	 * This is a do-while, so when assertions are disabled, len 0 still copies one byte.
	 */
	static void copyByteByByte (
		byte[] src,
		int srcoff,
		byte[] dst,
		int dstoff,
		int len)
	{
		/*
		 * Assume len > 0
		 */
		assert len > 0;

		do
		{
			dst[dstoff++] = src[srcoff++];
		} while (--len > 0);
	}
	
	static int minMatchLength = 5;
	static int safetyMargin = 10;

	/**
	 * Copies up to 16 bytes from the input buffer as two 8-byte blocks.
	 * Returns false if this fast path does not apply.
	 */
	public boolean tryCopyWords (
		byte[] input,
		int inputoff,
		int distance,
		int length)
	{
		int pos = (int) this.writePos;

		long free = this.limit - pos;

		// distance must be at least 21 (16 plus minMatchLength). Sixteen bytes are read from input
		// even when length is smaller.
		if ((length <= 16) && (distance >= 16 + minMatchLength) && (free >= 16))
		{
			byte[] copy = new byte[8];
			copyEightBytes(
				input,
				inputoff,
				copy,
				0);
			this.putBytes(pos, copy, 0, copy.length);
			copyEightBytes(input, inputoff + 8, copy, 0);
			this.putBytes(pos + 8, copy, 0, copy.length);

			this.writePos = pos + length;
			return true;
		}
		return false;
	}

	private static void copyEightBytes (
		byte[] src,
		int srcoff,
		byte[] dst,
		int dstoff)
	{
		// Throws IndexOutOfBoundsException when either array has fewer than 8 bytes from the given
		// offset.
		System.arraycopy(src, srcoff, dst, dstoff, 8);
	}

}
