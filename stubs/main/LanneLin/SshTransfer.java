package LanneLin;

/**
 * Stand-in for the SCP transfer engine behind SshSession, which cannot be had here. It keeps the
 * settings it is given (readable through config by the setter's name, e.g. "Port") and connects
 * nowhere, so it reports no event.
 */
class SshTransfer extends SshSettings {
    public boolean configuring;

    SshTransfer(SshTransferEvents events, Object owner) {
    }

    public void setOverwrite(boolean overwrite) {
        setting("Overwrite", overwrite);
    }

    public void setFilePermissions(String permissions) {
        setting("FilePermissions", permissions);
    }

    public void setRemoteFile(String file) {
        setting("RemoteFile", file);
    }

    public void setStartByte(int offset) {
        setting("StartByte", offset);
    }

    public void setAppend(boolean append) {
        setting("Append", append);
    }

    public void setLocalFile(String file) {
        setting("LocalFile", file);
    }

    public void setRemotePath(String path) {
        setting("RemotePath", path);
    }

    public void setAuthMode(int mode) {
        setting("AuthMode", mode);
    }

    public void setUser(String user) {
        setting("User", user);
    }

    public void setPort(int port) {
        setting("Port", port);
    }

    public void setHost(String host) {
        setting("Host", host);
    }
}
