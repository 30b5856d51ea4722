/*
 * Turns incoming chunks into decompressed output for an OutputTarget in two stages. processChunk
 * may strip MIME framing and Base64, then passes the bytes, after any earlier unconsumed tail, to
 * an InflateDecoder that has this object as its sink. Bytes that arrive through write are gathered
 * in a 64 KiB buffer and fed through a Decompressor to the target. finish must come last: it
 * processes the parser's leftover bytes, flushes the buffer with the finish flag, checks that the
 * decoder completed, and closes the decompressor.
 */
package LanneLin;

/**
 * Two separate buffers: pending holds bytes decoder.decode left unconsumed in processChunk, while
 * buffer and bufferedLength hold data collected by write for the decompressor.
 */
class DecodingOutputStream implements ByteSink {
    private OutputTarget target = null;
    private InflateDecoder decoder = null;
    private byte[] pending = new byte[0];
    private int bufferedLength = 0;
    private byte[] buffer = new byte[65536];
    private Decompressor decompressor = new Decompressor();
    private Base64Decoder base64Decoder = null;
    private MimePartParser mimeParser = new MimePartParser();
    private boolean useAlternate = false;

    /**
     * The header match ignores case but needs exactly one space after the colon. Without that
     * match, Base64 can still be switched on later by the MIME parser.
     */
    DecodingOutputStream(OutputTarget target, String headers, boolean useAlternate) {
        this.target = target;
        this.useAlternate = useAlternate;
        this.decoder = new InflateDecoder(this);
        if (headers.toLowerCase().contains("content-transfer-encoding: base64"))
            base64Decoder = new Base64Decoder();
    }

    public int processChunk(byte[] chunk, int offset, int length) {
        try {
            if (mimeParser.parse(chunk, offset, length)) {
                chunk = mimeParser.getData();
                offset = mimeParser.getOffset();
                length = mimeParser.getLength();

                // An empty part returns 0 before the decoder runs, so pending keeps its old
                // contents.
                if (length == 0)
                    return 0;

                if (base64Decoder == null && mimeParser.isBase64()) {
                    // Headers made clear that we need to decode Base64 first
                    base64Decoder = new Base64Decoder();
                }

            }
            if (base64Decoder != null) {
                chunk = base64Decoder.decode(chunk, offset, length);
                offset = 0;
                length = chunk.length;
            }

            // Unconsumed bytes from the previous call go first, so the decoder sees the stream in
            // order. For example, with 3 pending bytes, 10 new ones and res 11, the 2 bytes from
            // index 11 become the new pending.
            byte[] newChunk = new byte[pending.length + length];

            System.arraycopy(pending, 0, newChunk, 0, pending.length);
            System.arraycopy(chunk, offset, newChunk, pending.length, length);
            int res = decoder.decode(newChunk, 0);
            pending = new byte[newChunk.length - res];
            System.arraycopy(newChunk, res, pending, 0, newChunk.length - res);

            return res;
        } catch (Exception e) {
            if (e instanceof InflateException && ((InflateException) e).getCode() == 447)
                throw new ComponentRuntimeException(e, 447, "Missing data.");
            throw new ComponentRuntimeException(e, 10501, "Decompression failed.");
        }
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // collect the data in the buffer and pass it on once it would overflow
        if (bufferedLength + len >= buffer.length) {
            // The test uses >=, so the buffer never fills. With 65000 bytes held, a 536-byte write
            // reaches 65536 and flushes both parts together, while a 535-byte write is only
            // stored.
            byte[] tmp = new byte[bufferedLength + len];

            System.arraycopy(buffer, 0, tmp, 0, bufferedLength);
            System.arraycopy(b, off, tmp, bufferedLength, len);

            flushChunk(tmp, 0, tmp.length, false);
            bufferedLength = 0;
        } else {
            System.arraycopy(b, off, buffer, bufferedLength, len);
            bufferedLength += len;
        }
    }

    private void flushChunk(byte[] chunk, int off, int len, boolean finish) {
        decompressor.feed(chunk, off, len);

        int written;
        // Reads until the decompressor returns 0 or less, so the target gets pieces of at most
        // 65536 bytes, each with the same finish flag.
        byte[] data = new byte[65536];
        while ((written = decompressor.read(data, 0, data.length)) > 0)
            if (useAlternate)
                target.writeDataAlternate(data, 0, written, finish);
            else
                target.writeData(data, 0, written, finish);
    }

    public void finish() {
        try {
            byte[] extra = mimeParser.getRemaining();

            if (extra != null)
                processChunk(extra, 0, extra.length);

            if (bufferedLength > 0) {
                flushChunk(buffer, 0, bufferedLength, true);
            }
            if (!decoder.finished)
                throw new ComponentRuntimeException(447, "No more data.");
        } finally {
            // Released whether or not anything above threw.
            decompressor.close();
        }
    }
}
