package LanneLin;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Key derivation from BouncyCastle, which also derives with an empty salt. FIPS mode is off.
 */
class CryptoProvider {
    private CryptoProvider() {
    }

    static boolean isFipsMode() {
        return false;
    }

    /**
     * PBKDF2 with the HMAC that the name gives ("HMAC-SHA256", "hmacsha1", ...).
     */
    static byte[] deriveHmacKey(String algorithm, byte[] password, byte[] salt, int iterations, int keyLength)
            throws CryptoException {
        String hash = algorithm.toUpperCase().replace("HMAC", "").replace("-", "").replace("_", "");
        org.bouncycastle.crypto.Digest digest = org.bouncycastle.jcajce.provider.util.DigestFactory.getDigest(hash);
        if (digest == null) {
            throw new CryptoException("Unsupported key derivation: " + algorithm);
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
        generator.init(password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }
}
