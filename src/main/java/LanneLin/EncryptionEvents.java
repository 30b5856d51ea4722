package LanneLin;

/**
 * The three events of the encryption engine; EncryptionHelper passes each to its EncryptionListener.
 */
public interface EncryptionEvents {
    void onLog(int level, String message);

    void onRecord(String channel, String pattern, String value, String comment);

    void onBinaryRecord(String channel, String pattern, String helpText, byte[] value);
}
