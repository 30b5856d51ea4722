package LanneLin;

import java.util.Arrays;

/**
 * One DER element: a one-byte tag, a short- or long-form length, then the content. Reading can be
 * resumed: read returns the offset it reached, and once the tag and length are read, the next call
 * goes on at the content with the bytes not yet consumed.
 */
class DerElement {
    int tag;
    int length;
    byte[] content;
    boolean parsed;
    private boolean headerRead;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int read(byte[] data, int offset) {
        if (!headerRead) {
            int pos = offset + 1;
            if (pos >= data.length)
                return offset;
            int len = data[pos++] & 0xff;
            if (len > 0x80) {
                int count = len - 0x80;
                if (pos + count > data.length)
                    return offset;
                for (len = 0; count > 0; count--)
                    len = (len << 8) | (data[pos++] & 0xff);
            }
            tag = data[offset] & 0xff;
            length = len;
            headerRead = true;
            offset = pos;
        }
        return readContent(data, offset);
    }

    /**
     * Keeps the content as it is; nothing is consumed until all of it is there.
     */
    protected int readContent(byte[] data, int offset) {
        if (data.length - offset < length)
            return offset;
        content = Arrays.copyOfRange(data, offset, offset + length);
        return completeDecode(data, offset + length);
    }

    protected int completeDecode(byte[] data, int offset) {
        parsed = true;
        return offset;
    }

    /**
     * The tag byte at offset, unsigned, or -1 past the end of the data.
     */
    protected int peekTag(byte[] data, int offset) {
        return offset < data.length ? data[offset] & 0xff : -1;
    }

    /**
     * Clears what an earlier decode read; decode calls it before reading again.
     */
    protected void reset() {
        content = null;
    }

    public void encode(DerWriter writer) throws ComponentException {
        DerWriter temp = new DerWriter();
        if (content != null)
            temp.write(content);
        temp.wrap(tag);
        writer.write(temp.toByteArray());
    }

    public void decode(byte[] data) {
        parsed = false;
        headerRead = false;
        reset();
        read(data, 0);
    }
}
