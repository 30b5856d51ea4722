/*
 * Wraps a CipherComponent for callers. The constructor creates the component with this object as
 * its callback and with the given agent as the second argument, or this object when no agent is
 * given. It then sets defaults: inactive, 3DES, sha256 hashing and padding 0. process passes text
 * to the component's config, and each callback the component raises goes to the optional
 * CipherListener.
 */
package LanneLin;

public class CipherWrapper implements CipherCallback {

    private CipherComponent component = null;
    private CipherListener listener = null;

    public CipherWrapper() {
        this(null);
    }

    public CipherWrapper(CipherListener listener) {
        this(listener, null);
    }

    /**
     * The two shorter constructors end here, passing null for the listener and agent they leave
     * out.
     */
    public CipherWrapper(CipherListener listener, Object agent) {

        this.listener = listener;

        try {
            component = new CipherComponent(this, agent != null ? agent : this);

            // initializing is true only while the defaults below are set; a ComponentException
            // from any setter skips the setters after it.
            component.initializing = true;

            component.setActive(false);
            component.setAlgorithm("3DES");
            component.setHashAlgorithm("sha256");
            component.setHashName("sha-256");
            component.setKeyPassword("");
            component.setPadding(0);
            component.setInitVector("");

        } catch (ComponentException e) {
        }

        component.initializing = false;
    }

    public String process(String data) {
        try {
            return component.config(data);
        } catch (ComponentException e) {
            // Component failures reach callers as unchecked ComponentRuntimeException.
            throw new ComponentRuntimeException(e);
        }
    }

    @Override
    public void onProperty(String key, String value) {
        // The same null check guards every callback, so without a listener the events are dropped.
        if (listener != null) {
            listener.onProperty(key, value);
        }
    }

    @Override
    public void onCredentials(String realm, String hostname, String password, String options) {
        if (listener != null) {
            listener.onCredentials(realm, hostname, password, options);
        }
    }

    @Override
    public void onCertificate(String alg, String pwdCheckSum, String cert, byte[] data) {
        if (listener != null) {
            listener.onCertificate(alg, pwdCheckSum, cert, data);
        }
    }

    @Override
    public void onPrompt(String label, String[] values, String message, boolean[] answers) {
        if (listener != null) {
            listener.onPrompt(label, values, message, answers);
        }
    }
}
