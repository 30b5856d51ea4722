package LanneLin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text, number and hex helpers of the connection classes.
 */
class CoreUtil {
    private CoreUtil() {
    }

    /** Null becomes "", anything else is trimmed. */
    static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /** The number, padded on the left with spaces to at least the given width. */
    static String formatNumber(long value, int width) {
        return String.format("%" + width + "d", value);
    }

    /** Two lower-case hex digits a byte. */
    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** SHA-1 of the data, as certificate thumbprints are. */
    static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }
}
