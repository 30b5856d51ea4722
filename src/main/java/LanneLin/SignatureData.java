package LanneLin;

/**
 * Holds a signature value.
 */
class SignatureData {
    public byte[] value;

    public void clear() {
        value = null;
    }
}
