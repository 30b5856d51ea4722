/*
 * Copies length bytes, starting at offset, into a new array.
 */
package LanneLin;

import java.util.Arrays;

class ByteArrays {
    static byte[] copy(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
