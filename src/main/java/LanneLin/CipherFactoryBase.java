/*
 * Holds the key, IV and size settings of a symmetric algorithm and builds encrypt and decrypt
 * transforms from them. Sizes are stored in bits. Tag, key and block sizes are checked against the
 * matching legal ranges before they are stored. The no-argument createEncryptor and
 * createDecryptor fill in a missing IV and then pass key and IV to the subclass's abstract factory
 * methods.
 */
package LanneLin;

/**
 * Settings of a symmetric algorithm (key, IV and sizes in bits) and the transforms made from them.
 * Sizes are checked against the legal ranges a subclass sets; with no ranges any size is taken.
 */
public abstract class CipherFactoryBase {
    protected SizeRange[] legalBlockSizes;
    protected SizeRange[] legalKeySizes;
    protected SizeRange[] legalTagSizes;
    protected int keySize;
    protected int blockSize;
    protected int feedbackSize;
    protected int tagSize;
    protected int rounds;
    protected byte[] key;
    protected byte[] iv;

    /**
     * Passes when any range contains the size. A null array admits every size, but an empty
     * non-null array rejects every size.
     */
    private static void checkSize(SizeRange[] legal, int bits, String what) throws CryptoException {
        if (legal == null)
            return;
        for (SizeRange range : legal) {
            if (range.contains(bits))
                return;
        }
        throw new CryptoException("Invalid " + what + " size: " + bits + " bits.");
    }

    public void setTagSize(int bits) throws CryptoException {
        checkSize(legalTagSizes, bits, "tag");
        tagSize = bits;
    }

    public int getTagSize() {
        return tagSize;
    }

    public void setKey(byte[] key) throws CryptoException {
        // The key is checked in bits, so a 16-byte key is checked and stored as 128.
        checkSize(legalKeySizes, key.length * 8, "key");
        this.key = key;
        keySize = key.length * 8;
    }

    /**
     * The IV is stored without any length check; feedback size and rounds are also stored
     * unchecked.
     */
    public void setIV(byte[] iv) {
        this.iv = iv;
    }

    public void setBlockSize(int bits) throws CryptoException {
        checkSize(legalBlockSizes, bits, "block");
        blockSize = bits;
    }

    public void setFeedbackSize(int bits) {
        feedbackSize = bits;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    /**
     * The tag length in bytes.
     */
    public void setTagLength(int bytes) throws CryptoException {
        // A 16-byte tag is checked and stored as 128 bits, so tag lengths must lie in
        // legalTagSizes once multiplied by 8.
        setTagSize(bytes * 8);
    }

    public CipherStreamBase createEncryptor() throws CryptoException {
        // generateIv runs only while iv is null; an IV already set is passed as it is.
        if (iv == null)
            generateIv();
        // No AAD or tag is passed, and the cast needs the subclass's transform to also be a
        // CipherStreamBase.
        return (CipherStreamBase) createEncryptor(key, iv, null, null);
    }

    public CipherStreamBase createDecryptor() throws CryptoException {
        if (iv == null)
            generateIv();
        return (CipherStreamBase) createDecryptor(key, iv, null);
    }

    public abstract AeadTransform createEncryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag)
            throws CryptoException;

    public abstract AeadTransform createDecryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException;

    public abstract void generateKey() throws CryptoException;

    public abstract void generateIv() throws CryptoException;
}
