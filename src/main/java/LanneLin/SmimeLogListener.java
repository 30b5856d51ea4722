package LanneLin;

/**
 * Receives S/MIME log messages, events and data.
 */
interface SmimeLogListener {
    void logMessage(int level, String message);

    void logEvent(String totalMsgs, String totalBytes, String totalRead, String averageSpeed);

    void logData(String msg, String nbBytes, String i, byte[] buf);
}
