/*
 * Turns an OBJECT IDENTIFIER's DER content into dotted text in value, and back again, through the
 * JDK's Oid.
 */
package LanneLin;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * An OBJECT IDENTIFIER (tag 6) held in dotted form; the JDK's Oid converts it to and from DER.
 */
class DerOid extends DerElement {
    String value = "";

    DerOid() {
        tag = 6;
    }

    @Override
    protected int readContent(byte[] data, int offset) {
        int end = super.readContent(data, offset);
        // Converts only once the whole content has arrived.
        if (parsed) {
            // Oid parses a whole DER element, so the tag and length are put back first.
            DerWriter der = new DerWriter();
            der.write(content);
            der.wrap(tag);
            try {
                value = new Oid(der.toByteArray()).toString();
            } catch (GSSException e) {
                throw new ComponentException("Bad object identifier: " + e.getMessage());
            }
        }
        return end;
    }

    @Override
    public void encode(DerWriter writer) throws ComponentException {
        try {
            // Oid's DER already holds the tag and length.
            writer.write(new Oid(value).getDER());
        } catch (GSSException e) {
            throw new ComponentException("Bad object identifier: " + value);
        }
    }
}
