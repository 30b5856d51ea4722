/*
 * Empty hooks for a subclass to override one by one; the five protected ones take a source name,
 * while the four public ones take a sender object or just a message.
 */
package LanneLin;

/**
 * The nine events of a secure connection's listener; each does nothing until overridden.
 */
class ListenerBase {
    protected void fireError(String source, int code, String message) {
    }

    protected void fireConfirm(String source, int code, boolean[] result) {
    }

    protected void fireData(String source, byte[] data, boolean last) {
    }

    protected void fireWarning(String source, int code, String message) {
    }

    protected void fireLog(String source, int level, String message) {
    }

    public void fireMessage(String message) {
    }

    /**
     * Values an override writes into accept, or into the Out arrays of fireAuthRequest, reach the
     * caller, since the caller holds the same array.
     */
    public void fireServerAuthentication(Object sender, byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    }

    public void fireStatus(Object sender, String message) {
    }

    public void fireAuthRequest(Object sender, String name, String value, int[] codeOut, String[] firstOut, String[] secondOut, String[] thirdOut) {
    }
}
