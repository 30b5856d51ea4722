/*
 * Hands out fresh random bytes from one shared SecureRandom.
 */
package LanneLin;

import java.security.SecureRandom;

class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /**
     * A zero count gives an empty array; a negative count throws.
     */
    static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
