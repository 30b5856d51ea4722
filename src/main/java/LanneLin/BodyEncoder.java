/*
 * Encodes and decodes a tagged composite that holds a header, a body, a trailer, an optional
 * element and any trailing bytes it does not recognize. encode writes these parts in that order
 * into a scratch buffer and then wraps the buffer with this element's tag. readContent reads the
 * parts back in the same order and keeps whatever is left as raw bytes, so that encode can write
 * them out again.
 */
package LanneLin;

class BodyEncoder extends DerElement
{

    HeaderPart header = new HeaderPart();
    BodyPart body  = new BodyPart();
    TrailerPart    trailer = new TrailerPart();
    OptionalPart   optionalPart = new OptionalPart();

    /**
     * Holds the bytes left between the last parsed part and the end of the content. encode appends
     * them unchanged after the optional element.
     */
    byte[] pendingBytes = null;

    /**
     * Makes the presence check for the optional element run at most once per instance.
     */
    private boolean markerChecked = false;

    public BodyEncoder()
    {
        this.tag = 0x30;

        // optional element tagged 0xA0
        this.optionalPart.setPresent(false);
        this.optionalPart.tag = 0X80 + 0x20;
    }

    @Override
    public void encode(DerWriter outputBuffer) throws ComponentException
    {
        DerWriter tempBuffer = new DerWriter();

        this.header.encode(tempBuffer);
        this.body.encode(tempBuffer);
        this.trailer.encode(tempBuffer);

        if (optionalPart.isPresent())
        {
            optionalPart.setTag(0x80 + 0x20);
            optionalPart.encode(tempBuffer);
        }

        if (pendingBytes != null)
        {
            tempBuffer.write(pendingBytes);
        }

        tempBuffer.wrap(this.tag);
        outputBuffer.write(tempBuffer.toByteArray());
    }

    @Override
    protected int readContent(byte[] bytes, int pos)
    {
        // endPos is where this element's content ends. When a part reports parsed as false,
        // decoding stops and returns how far it got.
        int endPos = pos + length;
        pos = header.read(bytes, pos);
        if (!header.parsed) { return pos; }

        pos = this.body.read(bytes, pos);
        if (!this.body.parsed) { return pos; }
        
        pos = this.trailer.read(bytes, pos);
        if (!this.trailer.parsed) { return pos; }

        if (pos == endPos)
        { return completeDecode(bytes, pos); }

        if (!markerChecked)
        {
            // If the data ends before the optional element's tag, decoding returns here and
            // markerChecked stays false.
            if (pos >= bytes.length)
            { return pos; }
            checkFirstByte(bytes, pos);
        }

        if (this.optionalPart.isPresent())
        { pos = this.optionalPart.read(bytes, pos); }

        // Leftover bytes are copied only when the whole remaining range is inside the buffer. For
        // example, with length 10 and 6 bytes consumed, the last 4 bytes become pendingBytes.
        if ((pos < endPos) && (endPos <= bytes.length))
        {
            this.pendingBytes = ByteArrays.copy(bytes, pos, endPos - pos);
            pos = endPos;
        }

        return completeDecode(bytes, pos);
    }

    private void checkFirstByte(byte[] bytes, int pos)
    {
        if (peekTag(bytes, pos) == 0x80 + 0x20)
        {
            optionalPart.setPresent(true);
        }
        markerChecked = true;
    }
}
