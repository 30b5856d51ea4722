package LanneLin;

/**
 * Receives the callbacks of a connection; onConnect gets the realm, type and context.
 */
interface CallbackTarget {
    void onConnect(String realm, int type, String ctx);

    void onServerCertificate(byte[] keystore, String type, String algorithm, String chain, boolean[] usage);

    void onError(int code, String data);

    void onStatus(int code, String data);

    void onMessage(int code, String data);

    void onLog(String data);

    void onData(byte[] data, boolean last);

    void onEnd();
}
