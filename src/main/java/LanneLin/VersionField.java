/*
 * Keeps a sequence's version INTEGER as an int, converting between the int and the element's
 * two's-complement content bytes on read and before each encode.
 */
package LanneLin;

import java.math.BigInteger;

/**
 * The version INTEGER (tag 2) of a sequence; value is the number.
 */
class VersionField extends DerElement {
    int value;

    VersionField() {
        tag = 2;
    }

    @Override
    protected int readContent(byte[] data, int offset) {
        int end = super.readContent(data, offset);
        // value is set only once the base read has set parsed; a partial read leaves it unchanged.
        if (parsed)
            value = new BigInteger(content).intValue();
        return end;
    }

    @Override
    public void encode(DerWriter writer) throws ComponentException {
        content = BigInteger.valueOf(value).toByteArray();
        super.encode(writer);
    }
}
