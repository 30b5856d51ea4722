package LanneLin;

/**
 * A resumable BER reader of a CMS compressed-data envelope (RFC 3274): ContentInfo, then
 * CompressedData, then the encapsulated content, whose OCTET STRING octets (primitive, or in the
 * chunks of a constructed one) go to the sink as they arrive. Definite and indefinite lengths are
 * both read. decode returns the offset it reached; a header cut short is left for the next call.
 * finished is set at the end of the outer element.
 */
class InflateDecoder {
    public boolean finished = false;
    private final ByteSink sink;
    // bytes left in each open constructed element, -1 when its length is indefinite
    private final int[] open = new int[32];
    private int depth = 0;
    private int primitiveLeft = 0;
    private boolean streaming = false;
    private boolean sawContent = false;

    InflateDecoder(ByteSink sink) {
        this.sink = sink;
    }

    int decode(byte[] data, int offset) throws InflateException {
        int pos = offset;
        while (pos < data.length && !finished) {
            if (primitiveLeft > 0) {
                int n = Math.min(primitiveLeft, data.length - pos);
                if (streaming)
                    sink.write(data, pos, n);
                consume(n);
                primitiveLeft -= n;
                pos += n;
            } else {
                if (pos + 2 > data.length)
                    break;
                int tag = data[pos] & 0xff;
                int length = data[pos + 1] & 0xff;
                int header = 2;
                if (length > 0x80) {
                    header += length - 0x80;
                    if (pos + header > data.length)
                        break;
                    length = 0;
                    for (int i = pos + 2; i < pos + header; i++)
                        length = (length << 8) | (data[i] & 0xff);
                } else if (length == 0x80) {
                    length = -1;
                }
                pos += header;
                consume(header);
                if (tag == 0 && length == 0) {
                    depth--;
                } else if ((tag & 0x20) != 0) {
                    open[depth++] = length;
                } else {
                    primitiveLeft = length;
                    streaming = tag == 4;
                    sawContent |= streaming;
                }
            }
            while (primitiveLeft == 0 && depth > 0 && open[depth - 1] == 0)
                depth--;
            if (primitiveLeft == 0 && depth == 0) {
                finished = true;
                if (!sawContent)
                    throw new InflateException(447, "Missing data.");
            }
        }
        return pos;
    }

    private void consume(int n) {
        for (int i = 0; i < depth; i++)
            if (open[i] >= 0)
                open[i] -= n;
    }
}
