package LanneLin;

/**
 * Stand-in for the base of the file session engine (see SessionClient): the remote and local
 * places and the copy options, kept as settings.
 */
class SessionBase extends xj {
    SessionBase(Object events, Object owner) {
        super(events, owner);
    }

    public void setRemoteHost(String value) throws ComponentException { put("RemoteHost", value); }
    public void setRemotePath(String value) throws ComponentException { put("RemotePath", value); }
    public void setLocalPath(String value) throws ComponentException { put("LocalPath", value); }
    public void setOverwrite(boolean value) throws ComponentException { put("Overwrite", value); }
    public void setRecursive(boolean value) throws ComponentException { put("Recursive", value); }
}
