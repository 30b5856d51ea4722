/*
 * Converts between text and bytes; encode, decode and fromBytes just call toBytes and toText, so
 * UTF-8 applies unless a charset name is given.
 */
package LanneLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back, UTF-8 unless a charset is named.
 */
public class ByteStrings {
    /**
     * Only static methods, so no instances.
     */
    private ByteStrings() {
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encode(String s) {
        return toBytes(s);
    }

    public static byte[] toBytes(String s, String charset) {
        // Charset.forName throws for an unknown or illegal charset name.
        return s.getBytes(Charset.forName(charset));
    }

    public static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] bytes) {
        return toText(bytes);
    }

    public static String fromBytes(byte[] bytes) {
        return toText(bytes);
    }

    public static boolean isEmpty(String s) {
        return ConnectorUtils.isEmpty(s);
    }
}
