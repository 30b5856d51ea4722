package LanneLin;

/**
 * Receives the events of an EncryptionHelper.
 */
public interface EncryptionListener {
    void onLog(int level, String message);

    void onRecord(String channel, String pattern, String value, String comment);

    void onBinaryRecord(String channel, String pattern, String helpText, byte[] value);
}
