package LanneLin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Streaming Base64: line breaks and other white space are skipped, and a quartet cut short at the
 * end of a chunk is carried over to the next.
 */
class Base64Decoder {
    private byte[] carry = new byte[0];

    byte[] decode(byte[] data, int off, int len) {
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        chars.writeBytes(carry);
        for (int i = off; i < off + len; i++)
            if (data[i] > ' ')
                chars.write(data[i]);
        byte[] all = chars.toByteArray();
        int whole = all.length - all.length % 4;
        carry = Arrays.copyOfRange(all, whole, all.length);
        return Base64.getDecoder().decode(Arrays.copyOf(all, whole));
    }
}
