/*
 * Declares twelve callbacks, one for each transfer event, with no state and no default bodies, so
 * an implementation receives each event as its own call. Each handleX takes the same parameter
 * types, in the same order, as the matching forwardX of SshTransferEvents, so an event can be
 * handed on with its arguments unchanged.
 */
package LanneLin;

/**
 * The handler that receives the transfer events forwarded by SshSession.
 */
interface SshEventHandler {
    void handleDebug(int level, String message);

    void handleStatus(String arg0, int arg1, String arg2);

    void handleReply(int arg0, String arg1);

    void handleProgress(int arg0, String arg1, String arg2, String arg3);

    void handleProgressDetail(int arg0, String arg1, String arg2, String arg3, String arg4);

    void handleProgressInfo(int arg0, String arg1, String arg2);

    void handleNames(String[] arg0);

    void handleHostKey(String arg0, String arg1, String arg2, String[] arg3, boolean arg4);

    void handleVerify(byte[] arg0, String arg1, String arg2, String arg3, String arg4, String arg5, boolean[] arg6);

    void handleText(String arg0);

    void handleList(int arg0, String arg1, String arg2, String arg3, String[] arg4);

    void handleChunk(int arg0, String arg1, String arg2, String arg3, long arg4, int arg5, byte[] arg6);
}
