package LanneLin;

/**
 * A symmetric cipher set up by name: the algorithm and the transform made from it.
 */
public abstract class SymmetricCipherBase {
    protected CipherFactoryBase algorithm;
    protected boolean encrypting;
    protected CipherStreamBase transform;

    public abstract void init(String algorithmname, byte[] key, byte[] iv, boolean encrypt, int rounds,
            int taglength, String settings) throws CryptoException;
}
