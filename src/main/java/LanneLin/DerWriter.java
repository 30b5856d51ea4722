package LanneLin;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER output; wrap puts a tag and length in front of all that was written so far.
 */
class DerWriter extends ByteArrayOutputStream {

    @Override
    public void write(byte[] bytes) {
        writeBytes(bytes);
    }

    public void wrap(int tag) {
        byte[] body = toByteArray();
        reset();
        write(tag);
        int n = body.length;
        if (n < 0x80) {
            write(n);
        } else {
            int count = (39 - Integer.numberOfLeadingZeros(n)) / 8;
            write(0x80 + count);
            for (int i = count - 1; i >= 0; i--)
                write(n >>> (8 * i));
        }
        writeBytes(body);
    }
}
