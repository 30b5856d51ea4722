package LanneLin;

/**
 * The SEQUENCE (tag 0x30) that carries a sequence's content; given a ByteSource, encode takes
 * the content from it.
 */
class ValueField extends DerElement {
    private ByteSource source;

    ValueField() {
        tag = 0x30;
    }

    ValueField(ByteSource source) {
        this();
        this.source = source;
    }

    @Override
    public void encode(DerWriter writer) throws ComponentException {
        if (source != null) {
            DerWriter data = new DerWriter();
            byte[] buf = new byte[8192];
            for (int n; (n = source.read(buf, 0, buf.length)) > 0; )
                data.write(buf, 0, n);
            content = data.toByteArray();
            source = null;
        }
        super.encode(writer);
    }
}
