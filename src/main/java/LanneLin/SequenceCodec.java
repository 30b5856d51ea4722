/*
 * Encodes and incrementally decodes a DER sequence of version, name, value, two optional
 * context-tagged fields and a tail. Encoding writes the fields into a scratch writer, then wraps
 * them with the sequence tag. Decoding may be called repeatedly as more data arrives. Each field's
 * parsed flag lets a later call resume where the last one stopped, and the two checked flags
 * ensure each optional field's presence is decided only once.
 */
package LanneLin;

class SequenceCodec extends DerElement {

    VersionField versionField = new VersionField();
    NameField nameField = new NameField();
    ValueField valueField = new ValueField();
    FlagAField flagAField = new FlagAField();
    FlagBField flagBField = new FlagBField();
    TailField tailField = new TailField();
    private boolean flagAChecked = false;
    private boolean flagBChecked = false;

    /**
     * Defaults: tag 48, flag A tag 160, flag B absent until a decode sees its tag.
     */
    public SequenceCodec() {
        tag = 48;
        flagAField.tag = 160;
        flagBField.setPresent(false);
    }

    /**
     * Same defaults as the no-argument constructor, except that the value field is built from the
     * given source.
     */
    public SequenceCodec(ByteSource source) {
        valueField = new ValueField(source);
        tag = 48;
        flagAField.tag = 160;
        flagBField.setPresent(false);
    }

    @Override
    public void encode(DerWriter writer) throws ComponentException {
        DerWriter temp = new DerWriter();
        // Version is forced to 1 on every encode, whatever value was decoded.
        versionField.value = 1;
        versionField.encode(temp);
        nameField.encode(temp);
        valueField.encode(temp);
        if (flagAField.isPresent()) {
            flagAField.setTag(0xA0);
            flagAField.encode(temp);
        }
        if (flagBField.isPresent()) {
            flagBField.setTag(0xA1);
            flagBField.encode(temp);
        }
        tailField.encode(temp);
        // Wrapping comes last so the outer length covers every field written above; tag 48 is
        // 0x30.
        temp.wrap(tag);
        writer.write(temp.toByteArray());
    }

    @Override
    protected int readContent(byte[] data, int offset) {

        if (!versionField.parsed) {
            offset = versionField.read(data, offset);
            if (!versionField.parsed)
                return offset;
        }

        if (!nameField.parsed) {
            offset = nameField.read(data, offset);
            if (!nameField.parsed)
                return offset;
        }

        if (!valueField.parsed) {
            offset = valueField.read(data, offset);
            if (!valueField.parsed)
                return offset;
        }

        // Deciding whether an optional field is present needs at least one byte to peek at;
        // without one, the call returns and a later call retries. Peeking does not move offset.
        if (!flagAChecked) {
            if (offset >= data.length)
                return offset;
            readFlagA(data, offset);
        }

        if (flagAField.isPresent() && !flagAField.parsed) {
            offset = flagAField.read(data, offset);
            if (!flagAField.parsed)
                return offset;
        }

        if (!flagBChecked) {
            if (offset >= data.length)
                return offset;
            readFlagB(data, offset);
        }

        if (flagBField.isPresent() && !flagBField.parsed) {
            offset = flagBField.read(data, offset);
            if (!flagBField.parsed)
                return offset;
        }

        if (!tailField.parsed) {
            offset = tailField.read(data, offset);

            if (!tailField.parsed)
                return offset;
        }

        return completeDecode(data, offset);
    }

    private void readFlagA(byte[] data, int offset) {

        // Example: if the byte at offset is 0xA1, flag A is marked absent, and readFlagB then
        // finds flag B present at the same offset.
        if (peekTag(data, offset) == 0xA0)
            flagAField.setPresent(true);
        else
            flagAField.setPresent(false);

        flagAChecked = true;
    }

    private void readFlagB(byte[] data, int offset) {

        if (peekTag(data, offset) == 0xA1)
            flagBField.setPresent(true);
        else
            flagBField.setPresent(false);

        flagBChecked = true;
    }
}
