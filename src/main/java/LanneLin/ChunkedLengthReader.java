/*
 * Tag-4 DER element that skips its content: readContent marks it parsed and returns offset plus
 * length.
 */
package LanneLin;

class ChunkedLengthReader extends DerElement {
	public ChunkedLengthReader() {
		tag = 4;
	}

	@Override
	protected int readContent(byte[] data, int offset) {
		parsed = true;
		return offset + length;
	}
}
