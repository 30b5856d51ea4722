package LanneLin;

/**
 * AES-GCM chosen by name.
 */
class GcmCipherAlgorithm extends AesCipherFactory {
    GcmCipherAlgorithm(String name, Object owner) throws CryptoException {
    }
}
