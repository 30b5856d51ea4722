/*
 * Callback interface with five event methods, for flags, a code, entries, name lists and data
 * blocks.
 */
package LanneLin;

public interface StreamEventListener {
    void onFlags(int flg, boolean[] buff);

    void onCode(int lang);

    void onEntry(String path, int offset, int length, String nm, boolean[] buff);

    void onNames(String[] items, boolean[] result);

    void onData(byte[] data, String encoding, long version, int flags);
}
