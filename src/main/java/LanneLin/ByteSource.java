package LanneLin;

/**
 * Where content is pulled from: read fills up to len bytes and returns how many, or -1 at the end.
 */
interface ByteSource {
    int read(byte[] buffer, int offset, int len);
}
