package LanneLin;

import java.util.Arrays;

/**
 * An AlgorithmIdentifier: SEQUENCE { OID, parameters }. The parameters are kept as read, and NULL
 * is written when there are none.
 */
class AlgorithmId extends DerElement {
    DerOid oid = new DerOid();
    byte[] params;

    AlgorithmId() {
        tag = 0x30;
    }

    @Override
    protected int readContent(byte[] data, int offset) {
        int end = offset + length;
        oid = new DerOid();
        int pos = oid.read(data, offset);
        params = pos < end ? Arrays.copyOfRange(data, pos, end) : null;
        return completeDecode(data, end);
    }

    @Override
    public void encode(DerWriter writer) throws ComponentException {
        DerWriter temp = new DerWriter();
        oid.encode(temp);
        temp.write(params == null ? new byte[] {5, 0} : params);
        temp.wrap(tag);
        writer.write(temp.toByteArray());
    }
}
