/*
 * Wraps an SshTransfer component whose events come back through this object and are handed on to
 * an optional SshEventHandler. The constructors chain to the three-argument one, which applies
 * default settings while the component's configuring flag is set and clears the flag afterwards.
 * config passes text settings through and turns the component's checked exception into
 * ComponentRuntimeException.
 */
package LanneLin;

public class SshSession implements SshTransferEvents
{
    private SshEventHandler listener = null;
    private SshTransfer client = null;

    public SshSession()
    {
        this(null);
    }

    public SshSession(SshEventHandler handler)
    {
        this(handler, null);
    }

    public SshSession(SshEventHandler handler, Object notificationTarget)
    {
        this.listener = handler;
        try
        {
            // The second argument is notificationTarget when one is given, otherwise this session.
            client = new SshTransfer(this, (notificationTarget != null) ? notificationTarget : this);
            // The defaults below are applied with configuring set to true; they include port 22, a
            // timeout of 60, file permissions 0600, no overwrite or append, and start byte 0.
            client.configuring = true;
            client.setOverwrite(false);
            client.setFilePermissions("0600");
            client.setRemoteFile("");
            client.setStartByte(0);
            client.setAppend(false);
            client.setLocalFile("");
            client.setRemotePath("");
            client.setAuthMode(2);
            client.setCompressionAlgorithms("none,zlib");
            client.setEncryptionAlgorithms(
            "aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
            client.setMacAlgorithms("");
            client.setUser("");
            client.setPort(22);
            client.setHost("");
            client.setTimeout(60);
        }
        catch (ComponentException e)
        {            
        }
        // Reached even when a ComponentException cut the setup short, leaving only the defaults applied
        // before the failing call.
        client.configuring = false;
    }

    /**
     * Passes the string to the client's config and rethrows ComponentException as an unchecked
     * ComponentRuntimeException.
     */
    public String config(String line) 
    {
        try
        {
            return client.config(line);
        }
        catch(ComponentException e)
        {
            throw new ComponentRuntimeException(e);
        }
    }

    @Override
    public void forwardDebug(int level, String message)
    {
        // Every forward method follows this pattern: with no handler, as after the no-argument
        // constructor, the event is dropped.
        if (listener != null)
            listener.handleDebug(level, message);
    }

    @Override
    public void forwardStatus(String arg0, int arg1, String arg2)
    {
        if (listener != null)
            listener.handleStatus(arg0, arg1, arg2);
    }

    @Override
    public void forwardReply(int arg0, String arg1)
    {
        if (listener != null)
            listener.handleReply(arg0, arg1);
    }

    @Override
    public void forwardProgress(int arg0, String arg1, String arg2, String arg3)
    {
        if (listener != null)
            listener.handleProgress(arg0, arg1, arg2, arg3);
    }

    @Override
    public void forwardProgressDetail(int arg0, String arg1, String arg2, String arg3, String arg4)
    {
        if (listener != null)
            listener.handleProgressDetail(arg0, arg1, arg2, arg3, arg4);

    }

    @Override
    public void forwardProgressInfo(int arg0, String arg1, String arg2)
    {
        if (listener != null)
            listener.handleProgressInfo(arg0, arg1, arg2);

    }

    @Override
    public void forwardNames(String[] arg0)
    {
        if (listener != null)
            listener.handleNames(arg0);

    }

    @Override
    public void forwardHostKey(String arg0, String arg1, String arg2, String[] arg3, boolean arg4)
    {
        // arg4 is a primitive, so the handler cannot change it for the caller.
        if (listener != null)
            listener.handleHostKey(arg0, arg1, arg2, arg3, arg4);

    }

    @Override
    public void forwardVerify(byte[] arg0, String arg1, String arg2, String arg3, String arg4, String arg5, boolean[] arg6)
    {
        // The boolean array is passed by reference, so writes the handler makes to it reach the
        // caller of forwardVerify.
        if (listener != null)
            listener.handleVerify(arg0, arg1, arg2, arg3, arg4, arg5, arg6);

    }

    @Override
    public void forwardText(String arg0)
    {
        if (listener != null)
            listener.handleText(arg0);

    }

    @Override
    public void forwardList(int arg0, String arg1, String arg2, String arg3, String[] arg4)
    {
        if (listener != null)
            listener.handleList(arg0, arg1, arg2, arg3, arg4);

    }

    @Override
    public void forwardChunk(int arg0, String arg1, String arg2, String arg3, long arg4, int arg5, byte[] arg6)
    {
        // The byte buffer is passed on as it is and not copied here.
        if (listener != null)
            listener.handleChunk(arg0, arg1, arg2, arg3, arg4, arg5, arg6);

    }

}
