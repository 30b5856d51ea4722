package LanneLin;

/**
 * Takes the entries of a directory listing.
 */
interface EntryReceiver {
    void addEntry(String name, boolean isDirectory, long size, String details, String extra);
}
