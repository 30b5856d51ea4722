/*
 * Carries one file's attributes between the SFTP connection and its hooks as plain fields with
 * getters and setters, none of which validate. A new instance has type 5, size and all times 0,
 * empty owner and group, and no permission bits. otherAttributes has no accessors here and is
 * package-visible, so SftpUtils can read and set it.
 */
package LanneLin;

/**
 * The attributes of a file as SFTP reports them: type (1 regular, 2 directory, 3 symbolic link,
 * 5 unknown), size, owner, group, permission bits, times in seconds since 1970, attribute bits and
 * other attributes as text.
 */
class SftpFileAttributes {
    private int fileType = 5;
    private long size;
    private String owner = "";
    private String group = "";
    /**
     * Holds POSIX bits as SftpConnection packs them, for example 0644 for rw-r--r--; only the low
     * nine bits map back to permissions.
     */
    private int permissions;
    /**
     * All three times are whole seconds and read 0 until set.
     */
    private long accessTime;
    private long creationTime;
    private long modifiedTime;
    /**
     * attributeBits and attributeBitsValid are stored as given and are not interpreted anywhere
     * shown.
     */
    private int attributeBits;
    private int attributeBitsValid;
    String otherAttributes = "";

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getAttributeBits() {
        return attributeBits;
    }

    public void setAttributeBits(int attributeBits) {
        this.attributeBits = attributeBits;
    }

    public int getAttributeBitsValid() {
        return attributeBitsValid;
    }

    public void setAttributeBitsValid(int attributeBitsValid) {
        this.attributeBitsValid = attributeBitsValid;
    }
}
