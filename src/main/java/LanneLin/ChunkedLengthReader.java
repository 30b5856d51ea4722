package LanneLin;

class ChunkedLengthReader extends DerElement {
	public ChunkedLengthReader() {
		tag = 4;
	}

	@Override
	protected int readContent(byte[] paramArrayOfByte, int paramInt) {
		parsed = true;
		return paramInt + length;
	}
}
