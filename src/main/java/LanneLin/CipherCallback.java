package LanneLin;

/**
 * The four events of the cipher engine; CipherWrapper passes each to its CipherListener.
 */
public interface CipherCallback {
    void onProperty(String key, String value);

    void onCredentials(String realm, String hostname, String password, String options);

    void onCertificate(String alg, String pwdCheckSum, String cert, byte[] data);

    void onPrompt(String label, String[] values, String message, boolean[] answers);
}
