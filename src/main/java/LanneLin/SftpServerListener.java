/*
 * Declares the callbacks an SFTP server raises for connection, authentication, logging and each
 * file operation. Inputs arrive as plain values, and an answer goes back by writing element 0 of
 * an array parameter. A listener that writes nothing leaves the caller's starting values in place.
 */
package LanneLin;

/**
 * Receives the events of an SFTP server (SshServerSession). Arrays of one element are out
 * parameters: accept flags, the user's home directory, file attributes and the status code, where
 * a status other than 0 refuses the operation.
 */
interface SftpServerListener {
    void fireConnectionRequest(String address, int port, boolean[] accept);

    void fireDisconnected(String connectionId, int statusCode, String description);

    /**
     * accept, partialSuccess, availableMethods and homeDir are all answers written by the
     * listener.
     */
    void fireUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] homeDir, String keyAlgorithm);

    void fireSshStatus(String connectionId, String message);

    void fireLog(String connectionId, int logLevel, String message, String logType);

    void fireKeyboardInteractive(String connectionId, int count, String instructions, int[] flags, String[] prompts, String[] names, String[] responses);

    void fireError(String connectionId, int errorCode, String description);

    void fireResolvePath(String connectionId, String user, String path, int controlFlags, String[] realPath, int[] statusCode);

    void fireDirRemove(String connectionId, String user, String path, boolean beforeExec, int[] statusCode);

    /**
     * Has no beforeExec, unlike the remove and create events.
     */
    void fireFileRename(String connectionId, String user, String path, String newPath, int[] statusCode);

    /**
     * Each reported attribute has its own one-element array, so a listener can replace any of
     * them, from type and size to the text of other attributes, along with the status.
     */
    void fireGetAttributes(String connectionId, String user, String path, int flags, int[] fileType, long[] size, String[] owner, String[] group, int[] permissions, long[] accessTime, long[] creationTime, long[] modifiedTime, int[] attributeBits, int[] attributeBitsValid, String[] otherAttributes, int[] statusCode);

    /**
     * The attributes arrive flattened into plain values, in the same order as the fields of
     * SftpFileAttributes and ending with otherAttributes; fireDirCreate and fireFileOpen use the
     * same layout.
     */
    void fireSetAttributes(String connectionId, String user, String path, int fileType, long size, String owner, String group, int permissions, long accessTime, long creationTime, long modifiedTime, int attributeBits, int attributeBitsValid, String otherAttributes, boolean beforeExec, int[] statusCode);

    void fireFileRemove(String connectionId, String user, String path, boolean beforeExec, int[] statusCode);

    void fireDirCreate(String connectionId, String user, String path, int fileType, long size, String owner, String group, int permissions, long accessTime, long creationTime, long modifiedTime, int attributeBits, int attributeBitsValid, String otherAttributes, boolean beforeExec, int[] statusCode);

    /**
     * handle is a one-element array, placed after the access mask, the open flags and the
     * flattened attributes.
     */
    void fireFileOpen(String connectionId, String user, String path, int desiredAccess, int flags, int fileType, long size, String owner, String group, int permissions, long accessTime, long creationTime, long modifiedTime, int attributeBits, int attributeBitsValid, String otherAttributes, String[] handle, boolean beforeExec, int[] statusCode);

    /**
     * Has no beforeExec and receives only the handle, offset and length, not the data.
     */
    void fireFileRead(String connectionId, String user, String handle, long offset, int length, int[] statusCode);

    void fireFileWrite(String connectionId, String user, String handle, long offset, boolean beforeExec, int[] statusCode);

    void fireFileClose(String connectionId, String user, String path, String handle, int flags, boolean beforeExec, int[] statusCode);

    /**
     * Carries only the directory path; no attributes are passed.
     */
    void fireDirList(String connectionId, String user, String path, boolean beforeExec, int[] statusCode);
}
