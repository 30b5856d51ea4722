/*
 * Declares twelve forwarding calls, one for each transfer event, with no state. Their parameter
 * lists match SshEventHandler's handleX methods one for one (forwardDebug with handleDebug,
 * through forwardChunk with handleChunk), so an implementation can pass each event on with its
 * arguments unchanged.
 */
package LanneLin;

/**
 * The events an SSH transfer engine reports to SshSession.
 */
interface SshTransferEvents {
    void forwardDebug(int level, String message);

    void forwardStatus(String arg0, int arg1, String arg2);

    void forwardReply(int arg0, String arg1);

    void forwardProgress(int arg0, String arg1, String arg2, String arg3);

    void forwardProgressDetail(int arg0, String arg1, String arg2, String arg3, String arg4);

    void forwardProgressInfo(int arg0, String arg1, String arg2);

    void forwardNames(String[] arg0);

    void forwardHostKey(String arg0, String arg1, String arg2, String[] arg3, boolean arg4);

    void forwardVerify(byte[] arg0, String arg1, String arg2, String arg3, String arg4, String arg5, boolean[] arg6);

    void forwardText(String arg0);

    void forwardList(int arg0, String arg1, String arg2, String arg3, String[] arg4);

    void forwardChunk(int arg0, String arg1, String arg2, String arg3, long arg4, int arg5, byte[] arg6);
}
