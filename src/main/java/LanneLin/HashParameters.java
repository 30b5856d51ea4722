/*
 * Decoding runs the base read first and then parses the raw params bytes into hashAlgorithm.
 * Encoding goes the other way: it serializes hashAlgorithm into params before the base encoder
 * writes them, so the written params always match the nested identifier.
 */
package LanneLin;

/**
 * The MGF1 mask generation function: SEQUENCE { id-mgf1, hash AlgorithmIdentifier }, SHA-1 by
 * default.
 */
class HashParameters extends AlgorithmId {
    AlgorithmId hashAlgorithm = new AlgorithmId();

    HashParameters() {
        oid.value = "1.2.840.113549.1.1.8";
        hashAlgorithm.oid.value = "1.3.14.3.2.26";
    }

    @Override
    protected int readContent(byte[] data, int offset) {
        int end = super.readContent(data, offset);
        hashAlgorithm = new AlgorithmId();
        hashAlgorithm.decode(params);
        return end;
    }

    @Override
    public void encode(DerWriter writer) throws ComponentException {
        DerWriter temp = new DerWriter();
        hashAlgorithm.encode(temp);
        params = temp.toByteArray();
        super.encode(writer);
    }
}
