package LanneLin;

/**
 * A running count of bytes.
 */
class ByteCounter extends Counter {
}
