package LanneLin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Key derivation from the JDK. FIPS mode is off.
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
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hash);
            PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt,
                    iterations, keyLength * 8);
            return factory.generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Unsupported key derivation: " + algorithm);
        }
    }
}
