package LanneLin;

/**
 * Field order is version, name, value, optional flag A tagged 0xA0, optional flag B tagged 0xA1,
 * then tail.
 */
class SequenceCodec extends FieldCodec {

    VersionField versionField = new VersionField();
    NameField nameField = new NameField();
    ValueField valueField = new ValueField();
    FlagAField flagAField = new FlagAField();
    FlagBField flagBField = new FlagBField();
    TailField tailField = new TailField();
    private boolean flagAWritten = false;
    private boolean flagBWritten = false;

    /**
     * Defaults: width 48, flag A width 160, flag B absent until a decode sees its tag.
     */
    public SequenceCodec() {
        width = 48;
        flagAField.width = 160;
        flagBField.setPresent(false);
    }

    public SequenceCodec(ByteSource source) {
        valueField = new ValueField(source);
        width = 48;
        flagAField.width = 160;
        flagBField.setPresent(false);
    }

    @Override
    public void encode(FieldWriter writer) throws ComponentException {
        FieldWriter temp = new FieldWriter();
        versionField.tag = 1;
        versionField.write(temp);
        nameField.write(temp);
        valueField.write(temp);
        if (flagAField.isPresent()) {
            flagAField.writeTag(0xA0);
            flagAField.write(temp);
        }
        if (flagBField.isPresent()) {
            flagBField.writeTag(0xA1);
            flagBField.write(temp);
        }
        tailField.write(temp);
        temp.writeLength(width);
        writer.write(temp.toBytes());
    }

    /**
     * Resumable: while a field is incomplete the current offset is returned, and the next call
     * continues with that same field.
     */
    @Override
    protected int decode(byte[] data, int offset) {

        if (!versionField.complete) {
            offset = versionField.read(data, offset);
            if (!versionField.complete)
                return offset;
        }

        if (!nameField.complete) {
            offset = nameField.read(data, offset);
            if (!nameField.complete)
                return offset;
        }

        if (!valueField.complete) {
            offset = valueField.read(data, offset);
            if (!valueField.complete)
                return offset;
        }

        // Flag presence is decided once, by peeking the tag at the current offset; at end of data
        // the peek waits for the next call.
        if (!flagAWritten) {
            if (offset >= data.length)
                return offset;
            readFlagA(data, offset);
        }

        if (flagAField.isPresent() && !flagAField.complete) {
            offset = flagAField.read(data, offset);
            if (!flagAField.complete)
                return offset;
        }

        if (!flagBWritten) {
            if (offset >= data.length)
                return offset;
            readFlagB(data, offset);
        }

        if (flagBField.isPresent() && !flagBField.complete) {
            offset = flagBField.read(data, offset);
            if (!flagBField.complete)
                return offset;
        }

        if (!tailField.complete) {
            offset = tailField.read(data, offset);

            if (!tailField.complete)
                return offset;
        }

        return finishDecode(data, offset);
    }

    /**
     * Any tag other than 0xA0 means flag A is absent and that byte belongs to the next field.
     */
    private void readFlagA(byte[] sb, int offset) {

        if (peekTag(sb, offset) == 0xA0)
            flagAField.setPresent(true);
        else
            flagAField.setPresent(false);

        flagAWritten = true;
    }

    private void readFlagB(byte[] sb, int offset) {

        if (peekTag(sb, offset) == 0xA1)
            flagBField.setPresent(true);
        else
            flagBField.setPresent(false);

        flagBWritten = true;
    }
}
