package LanneLin;

/**
 * A cipher, digest or key-derivation error.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
