/*
 * Declares the callbacks a listing session raises as it finds, removes and lists files and
 * folders. Each returns nothing, so an implementer only receives the values and cannot refuse an
 * entry.
 */
package LanneLin;

/**
 * The listing callbacks of a file session.
 */
interface SessionHandler {
    void onFileFound(String name, String date, String owner, String group);

    void onFileRemoved(String name, String message);

    void onEntry(String name, String path, String details, long size, String nameOnly, String rights, String daysSinceModified, String zeroValue, String owner, boolean isValid, boolean matchesCase);

    void onEntryDetails(int index, String name, String path, long size, String date, String owner, String group);

    void onFolder(String name, String path);
}
