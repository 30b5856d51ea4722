/*
 * Bridges one SSH connection's SFTP channel to the server's event hooks. createSubsystem builds a
 * MINA SFTP subsystem with this object as both its file system accessor and its event listener.
 * Each open, read, write, close, mkdir, rename, remove, attribute change, path resolution and
 * attribute report then goes to the matching server hook with a one-element status array, and
 * check turns a nonzero status into an SftpException that refuses the operation. The settings are
 * read when createFileSystem and createSubsystem run, so they must be set first.
 */
package LanneLin;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.CopyOption;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.file.root.RootedFileSystemProvider;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.SftpModuleProperties;
import org.apache.sshd.sftp.common.SftpException;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

/**
 * The SFTP session of one connection of an SshServerSession, over Apache MINA SSHD's SFTP
 * subsystem. Paths resolve under RootDirectory (the user's home directory when the user is
 * restricted to it; the whole file system when empty). Each operation is reported to the server's
 * onX hooks before (beforeExec true) and after it; a status code other than 0 refuses it with that
 * SFTP status and StatusDescription.
 */
class SftpConnection extends SshServerConnection implements SftpEventListener, SftpFileSystemAccessor {
    /**
     * The session whose onX hooks receive every event; it is fixed for the life of the connection.
     */
    private final SshServerSession server;
    /**
     * Passed as the first argument of every hook, so the server can tell connections apart.
     */
    private final String connectionId;
    private String longName = "";
    private int dirListBufferSize;
    /**
     * check reads this at the moment of refusal, so a hook can set it before returning a nonzero
     * status. It is never cleared here, so the text carries over to later refusals.
     */
    private String statusDescription = "";
    /**
     * Has effect only together with a non-empty homeDirectory; see createFileSystem.
     */
    private boolean restrictUserToHomeDir;
    private String rootDirectory = "";
    private boolean resolveOwnerAndGroup;
    private String channelId = "";
    /**
     * Starts at 3 and is raised to at least 3 when the subsystem is created.
     */
    private int protocolVersion = 3;
    /**
     * A value of 0 or less leaves MINA's per-session handle limit unchanged.
     */
    private int maxOpenHandles;
    private int defaultPermissions;
    private String homeDirectory = "";
    /**
     * Passed to every hook as the acting user; it stays empty until setUser is called.
     */
    private String user = "";

    /**
     * The socket is not kept; only the server and the connection ID are stored.
     */
    SftpConnection(SshServerSession server, Socket socket, String connectionId) {
        this.server = server;
        this.connectionId = connectionId;
    }

    @Override
    FileSystem createFileSystem() throws IOException {
        // The home directory wins only when restriction is on and the home is set. For example,
        // restrict true with home "/srv/a" roots at /srv/a, while restrict true with an empty home
        // falls back to rootDirectory.
        String root = restrictUserToHomeDir && !homeDirectory.isEmpty() ? homeDirectory : rootDirectory;
        // When both are empty, the inherited file system is used unchanged.
        if (root.isEmpty()) {
            return super.createFileSystem();
        }
        // The rooted file system makes root the client's "/", so absolute client paths resolve
        // beneath it.
        return new RootedFileSystemProvider().newFileSystem(Paths.get(root), Collections.emptyMap());
    }

    @Override
    Command createSubsystem(ChannelSession channel) throws IOException {
        // Values below 3, such as 0 or 2, are sent to MINA as 3.
        SftpModuleProperties.SFTP_VERSION.set(session, Math.max(3, protocolVersion));
        // Only a positive limit is stored, so the default of 0 keeps MINA's own limit.
        if (maxOpenHandles > 0) {
            SftpModuleProperties.MAX_OPEN_HANDLES_PER_SESSION.set(session, maxOpenHandles);
        }
        SftpSubsystemFactory factory = new SftpSubsystemFactory();
        // Registering this object in both roles routes every file system call and event through
        // the hooks below; a fresh factory is built for each channel.
        factory.setFileSystemAccessor(this);
        factory.addSftpEventListener(this);
        return factory.createSubsystem(channel);
    }

    /**
     * Hooks refuse by writing a nonzero value into element 0, while 0 lets the operation go on.
     * The exception carries that code as the SFTP status, with the text that
     * ConnectorUtils.coalesce picks from statusDescription and the fixed refusal message.
     */
    private void check(int[] statusCode) throws SftpException {
        if (statusCode[0] != 0) {
            throw new SftpException(statusCode[0], ConnectorUtils.coalesce(statusDescription, "The operation was refused."));
        }
    }

    /**
     * MINA calls this before a handle opens, so a refusal here stops the open.
     */
    @Override
    public void opening(ServerSession session, String remoteHandle, Handle localHandle) throws IOException {
        opened(remoteHandle, localHandle, true);
    }

    @Override
    public void open(ServerSession session, String remoteHandle, Handle localHandle) throws IOException {
        opened(remoteHandle, localHandle, false);
    }

    /**
     * Shared by both open callbacks. File handles go to onFileOpen with the access mask, the open
     * flags and the current attributes, and any other handle goes to onDirList.
     */
    private void opened(String remoteHandle, Handle localHandle, boolean beforeExec) throws IOException {
        int[] status = {0};
        String path = localHandle.getFile().toString();
        if (localHandle instanceof FileHandle) {
            FileHandle file = (FileHandle) localHandle;
            // Packs the open options one bit each, in the order of the array: READ 1, WRITE 2,
            // APPEND 4, CREATE 8, TRUNCATE_EXISTING 16, CREATE_NEW 32. For example, WRITE with
            // CREATE and TRUNCATE_EXISTING gives 2|8|16 = 26.
            int flags = 0;
            int bit = 1;
            for (StandardOpenOption option : new StandardOpenOption[]{StandardOpenOption.READ, StandardOpenOption.WRITE,
                    StandardOpenOption.APPEND, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE_NEW}) {
                flags |= file.getOpenOptions().contains(option) ? bit : 0;
                bit <<= 1;
            }
            // The attributes are read from disk at call time, so for a file that does not exist
            // yet they fall back to the defaults of attributesOf.
            server.onFileOpen(connectionId, user, path, file.getAccessMask(), flags, attributesOf(localHandle.getFile()),
                    new String[]{remoteHandle}, beforeExec, status);
        } else {
            server.onDirList(connectionId, user, path, beforeExec, status);
        }
        // Runs after the hook for both the before and the after call, so a nonzero status after
        // the open also raises an error.
        check(status);
    }

    /**
     * Only a before-read hook runs here; nothing is reported after the data is read. The hook gets
     * the handle string, the offset and the requested length, not the data.
     */
    @Override
    public void reading(ServerSession session, String remoteHandle, FileHandle localHandle, long offset, byte[] data, int dataOffset, int dataLen) throws IOException {
        int[] status = {0};
        server.onFileRead(connectionId, user, remoteHandle, offset, dataLen, status);
        check(status);
    }

    @Override
    public void writing(ServerSession session, String remoteHandle, FileHandle localHandle, long offset, byte[] data, int dataOffset, int dataLen) throws IOException {
        written(remoteHandle, offset, true);
    }

    @Override
    public void written(ServerSession session, String remoteHandle, FileHandle localHandle, long offset, byte[] data, int dataOffset, int dataLen, Throwable thrown) throws IOException {
        written(remoteHandle, offset, false);
    }

    /**
     * Both write callbacks land here; the hook sees the offset but not the length or the bytes.
     */
    private void written(String remoteHandle, long offset, boolean beforeExec) throws IOException {
        int[] status = {0};
        server.onFileWrite(connectionId, user, remoteHandle, offset, beforeExec, status);
        check(status);
    }

    @Override
    public void closing(ServerSession session, String remoteHandle, Handle localHandle) throws IOException {
        closed(remoteHandle, localHandle, true);
    }

    @Override
    public void closed(ServerSession session, String remoteHandle, Handle localHandle, Throwable thrown) throws IOException {
        closed(remoteHandle, localHandle, false);
    }

    /**
     * Only file handles are reported, so closing a directory handle raises no hook and cannot be
     * refused. The flags argument is always 0.
     */
    private void closed(String remoteHandle, Handle localHandle, boolean beforeExec) throws IOException {
        if (localHandle instanceof FileHandle) {
            int[] status = {0};
            server.onFileClose(connectionId, user, localHandle.getFile().toString(), remoteHandle, 0, beforeExec, status);
            check(status);
        }
    }

    @Override
    public void creating(ServerSession session, Path path, Map<String, ?> attrs) throws IOException {
        created(path, attrs, true);
    }

    @Override
    public void created(ServerSession session, Path path, Map<String, ?> attrs, Throwable thrown) throws IOException {
        created(path, attrs, false);
    }

    /**
     * MINA's creating and created events are reported as onDirCreate, with the attributes the
     * client asked for converted by toAttributes.
     */
    private void created(Path path, Map<String, ?> attrs, boolean beforeExec) throws IOException {
        int[] status = {0};
        server.onDirCreate(connectionId, user, path.toString(), toAttributes(attrs), beforeExec, status);
        check(status);
    }

    /**
     * A rename is reported once, before it runs, so a refusal leaves both paths untouched; no hook
     * runs after the rename.
     */
    @Override
    public void moving(ServerSession session, Path srcPath, Path dstPath, Collection<CopyOption> opts) throws IOException {
        int[] status = {0};
        server.onFileRename(connectionId, user, srcPath.toString(), dstPath.toString(), status);
        check(status);
    }

    @Override
    public void removing(ServerSession session, Path path, boolean isDirectory) throws IOException {
        removed(path, isDirectory, true);
    }

    @Override
    public void removed(ServerSession session, Path path, boolean isDirectory, Throwable thrown) throws IOException {
        removed(path, isDirectory, false);
    }

    /**
     * isDirectory picks between the directory and file removal hooks, which take the same
     * arguments.
     */
    private void removed(Path path, boolean isDirectory, boolean beforeExec) throws IOException {
        int[] status = {0};
        if (isDirectory) {
            server.onDirRemove(connectionId, user, path.toString(), beforeExec, status);
        } else {
            server.onFileRemove(connectionId, user, path.toString(), beforeExec, status);
        }
        check(status);
    }

    @Override
    public void modifyingAttributes(ServerSession session, Path path, Map<String, ?> attrs) throws IOException {
        modified(path, attrs, true);
    }

    @Override
    public void modifiedAttributes(ServerSession session, Path path, Map<String, ?> attrs, Throwable thrown) throws IOException {
        modified(path, attrs, false);
    }

    /**
     * The attributes passed on are those the client requested, not the file's current ones.
     */
    private void modified(Path path, Map<String, ?> attrs, boolean beforeExec) throws IOException {
        int[] status = {0};
        server.onSetAttributes(connectionId, user, path.toString(), toAttributes(attrs), beforeExec, status);
        check(status);
    }

    /** Lets onResolvePath replace the local path a client path resolves to. */
    @Override
    public Path resolveLocalFilePath(SftpSubsystemProxy subsystem, Path rootDir, String remotePath) throws IOException {
        // Resolves the path as MINA would first, then offers the result to onResolvePath through
        // realPath.
        Path resolved = SftpFileSystemAccessor.super.resolveLocalFilePath(subsystem, rootDir, remotePath);
        String[] realPath = {resolved.toString()};
        int[] status = {0};
        server.onResolvePath(connectionId, user, remotePath, 0, realPath, status);
        check(status);
        // An unchanged string keeps the original Path. A new string is built on the same file
        // system, so under a rooted file system the replacement stays under the root; for example,
        // a hook turning "/a" into "/b" yields /b beneath the root.
        return realPath[0].equals(resolved.toString()) ? resolved : resolved.getFileSystem().getPath(realPath[0]);
    }

    /** Lets onGetAttributes change the size, permissions and times reported for a file. */
    @Override
    public NavigableMap<String, Object> resolveReportedFileAttributes(SftpSubsystemProxy subsystem, Path file, int flags, NavigableMap<String, Object> attrs, LinkOption... options) throws IOException {
        // The hook edits a copy converted from MINA's map. Only the size, the permissions and the
        // three times are written back, so changes the hook makes to owner, group or type are not
        // reported.
        SftpFileAttributes attributes = toAttributes(attrs);
        int[] status = {0};
        server.onGetAttributes(connectionId, user, file.toString(), flags, attributes, status);
        check(status);
        attrs.put("size", attributes.getSize());
        attrs.put("permissions", toPermissions(attributes.getPermissions()));
        // Times pass through whole seconds, so a modified time of 10.7 s is reported as 10 s, and
        // a missing time (0) becomes the 1970 epoch.
        attrs.put("lastAccessTime", FileTime.from(attributes.getAccessTime(), TimeUnit.SECONDS));
        attrs.put("creationTime", FileTime.from(attributes.getCreationTime(), TimeUnit.SECONDS));
        attrs.put("lastModifiedTime", FileTime.from(attributes.getModifiedTime(), TimeUnit.SECONDS));
        // The same map MINA passed in is changed in place and returned.
        return attrs;
    }

    /**
     * When the file system has no posix view or the file cannot be read, the default attributes
     * are used instead: type 5, size 0, and empty owner and group.
     */
    private static SftpFileAttributes attributesOf(Path file) {
        try {
            return toAttributes(Files.readAttributes(file, "posix:*"));
        } catch (IOException | UnsupportedOperationException e) {
            return new SftpFileAttributes();
        }
    }

    /** Converts the attributes of MINA's and the JDK's attribute maps. */
    private static SftpFileAttributes toAttributes(Map<String, ?> map) {
        SftpFileAttributes a = new SftpFileAttributes();
        // Checks regular file, then directory, then symbolic link, giving 1, 2 or 3; a map with
        // none of these set to true gives 5.
        a.setFileType(Boolean.TRUE.equals(map.get("isRegularFile")) ? 1 : Boolean.TRUE.equals(map.get("isDirectory")) ? 2
                : Boolean.TRUE.equals(map.get("isSymbolicLink")) ? 3 : 5);
        // A key that is missing or of another type leaves its field at the default, so a partial
        // map still converts.
        if (map.get("size") instanceof Number) {
            a.setSize(((Number) map.get("size")).longValue());
        }
        if (map.get("owner") instanceof Principal) {
            a.setOwner(((Principal) map.get("owner")).getName());
        }
        if (map.get("group") instanceof Principal) {
            a.setGroup(((Principal) map.get("group")).getName());
        }
        if (map.get("permissions") instanceof Set) {
            // Each permission's ordinal shifts 0400 right: OWNER_READ (0) gives 0400, GROUP_WRITE
            // (4) gives 020 and OTHERS_EXECUTE (8) gives 01, so rw-r--r-- sums to 0644. The cast
            // needs the set to hold PosixFilePermission values.
            int bits = 0;
            for (Object p : (Set<?>) map.get("permissions")) {
                bits |= 0400 >> ((PosixFilePermission) p).ordinal();
            }
            a.setPermissions(bits);
        }
        a.setAccessTime(seconds(map.get("lastAccessTime")));
        a.setCreationTime(seconds(map.get("creationTime")));
        a.setModifiedTime(seconds(map.get("lastModifiedTime")));
        return a;
    }

    /**
     * Anything other than a FileTime, including null, counts as 0 seconds.
     */
    private static long seconds(Object time) {
        return time instanceof FileTime ? ((FileTime) time).to(TimeUnit.SECONDS) : 0;
    }

    /**
     * The inverse of the packing in toAttributes. For example, 0755 gives owner read, write and
     * execute plus group and others read and execute; bits above 0777 are ignored.
     */
    private static Set<PosixFilePermission> toPermissions(int bits) {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (PosixFilePermission p : PosixFilePermission.values()) {
            if ((bits & (0400 >> p.ordinal())) != 0) {
                permissions.add(p);
            }
        }
        return permissions;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public int getDirListBufferSize() {
        return dirListBufferSize;
    }

    public void setDirListBufferSize(int size) {
        dirListBufferSize = size;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * A hook sets this before it returns a nonzero status, to give the refusal its text.
     */
    public void setStatusDescription(String description) {
        statusDescription = description;
    }

    public boolean isRestrictUserToHomeDir() {
        return restrictUserToHomeDir;
    }

    public void setRestrictUserToHomeDir(boolean restrict) {
        restrictUserToHomeDir = restrict;
    }

    public String getRootDirectory() {
        return rootDirectory;
    }

    /**
     * Used by createFileSystem when the home directory does not apply; an empty value means no
     * root.
     */
    public void setRootDirectory(String directory) {
        rootDirectory = directory;
    }

    public boolean isResolveOwnerAndGroup() {
        return resolveOwnerAndGroup;
    }

    public void setResolveOwnerAndGroup(boolean resolve) {
        resolveOwnerAndGroup = resolve;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setProtocolVersion(int version) {
        protocolVersion = version;
    }

    public void setMaxOpenHandles(int handles) {
        maxOpenHandles = handles;
    }

    public void setDefaultPermissions(int permissions) {
        defaultPermissions = permissions;
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    /**
     * Takes precedence over rootDirectory only while restrictUserToHomeDir is true.
     */
    public void setHomeDirectory(String directory) {
        homeDirectory = directory;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
