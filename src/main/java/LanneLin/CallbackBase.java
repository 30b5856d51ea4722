package LanneLin;

/**
 * The callbacks of a connection; each does nothing until overridden. onConnect also gets the
 * host name.
 */
class CallbackBase {
    public void onConnect(String realm, int type, String ctx, String hostname) {
    }

    public void onServerCertificate(byte[] keystore, String type, String algorithm, String chain, boolean[] usage) {
    }

    public void onError(int code, String data) {
    }

    public void onStatus(int code, String data) {
    }

    public void onMessage(int code, String data) {
    }

    public void onLog(String data) {
    }

    public void onData(byte[] data, boolean last) {
    }

    public void onEnd() {
    }
}
