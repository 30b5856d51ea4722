/*
 * Declares thirteen callbacks, one call for each SFTP client event, with no state and no default
 * bodies. SshEventSink adds no members, so any sink can stand wherever a listener is expected.
 * These signatures do not line up with SshEventHandler's: onChunk, for example, ends with a
 * boolean[] that handleChunk does not take.
 */
package LanneLin;

/**
 * The events of the SFTP client that SshEventForwarder passes on unchanged.
 */
interface SshEventListener {
    void onStatus(int code, String message);

    void onLine(String line, int code, String message);

    void onTransfer(String localPath, String remotePath, boolean up, long length, String md, boolean done);

    void onError(int code, String message);

    void onDebug(int level, String name, String message);

    void onAuthPrompt(int type, String name, String instructions, String prompt);

    void onDisplay(int format, String name, String message);

    void onNames(String[] message);

    void onListing(String fileName, String permissions, String modifyTime, String[] group, boolean size);

    void onBlock(byte[] data, String name, String instructions, String prompt, String message, String fileName, boolean[] echo);

    void onText(String line);

    void onNotice(int format, String title, String message);

    void onChunk(int id, String selector, String value, long offset, int count, byte[] update, boolean[] message);
}
