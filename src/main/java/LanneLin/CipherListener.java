/*
 * Mirrors the four CipherCallback events method for method, so each event can be handed on with
 * its arguments unchanged.
 */
package LanneLin;

/**
 * Receives the events of a CipherWrapper.
 */
public interface CipherListener {
    void onProperty(String key, String value);

    void onCredentials(String realm, String hostname, String password, String options);

    void onCertificate(String alg, String pwdCheckSum, String cert, byte[] data);

    void onPrompt(String label, String[] values, String message, boolean[] answers);
}
