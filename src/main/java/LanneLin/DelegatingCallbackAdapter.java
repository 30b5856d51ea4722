/*
 * Passes callbacks from the CallbackBase contract on to the CallbackTarget given at construction.
 * Each override makes one call on the target and returns, and the adapter keeps no state besides
 * that target.
 */
package LanneLin;

/**
 * Adapter which delegates callbacks to another callback target
 */
class DelegatingCallbackAdapter extends CallbackBase {

    private CallbackTarget target;

    /**
     * The target is stored without a check; if it is null, every forwarded callback throws
     * NullPointerException.
     */
    DelegatingCallbackAdapter(CallbackTarget target) {
        this.target = target;
    }

    @Override
    public void onConnect(String realm, int type, String ctx, String hostname) {
        target.onConnect(realm, type, ctx);
    }

    @Override
    public void onServerCertificate(byte[] keystore, String type, String algorithm, String chain,
            boolean[] usage) {
        target.onServerCertificate(keystore, type, algorithm, chain, usage);
    }

    @Override
    public void onError(int code, String data) {
        // Error, status and message events stay separate on the target, each with the code and
        // data received.
        target.onError(code, data);
    }

    @Override
    public void onStatus(int code, String data) {
        target.onStatus(code, data);
    }

    @Override
    public void onMessage(int code, String data) {
        target.onMessage(code, data);
    }

    @Override
    public void onLog(String data) {
        target.onLog(data);
    }

    @Override
    public void onData(byte[] data, boolean last) {
        target.onData(data, last);
    }

    @Override
    public void onEnd() {
        target.onEnd();
    }

}
