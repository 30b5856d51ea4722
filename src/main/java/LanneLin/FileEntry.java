package LanneLin;

/**
 * One entry of a file listing.
 */
class FileEntry {
    public String name;
    public String path;
    public String modifiedText;
    public String type;
    public long modified;
    public long size;
}
