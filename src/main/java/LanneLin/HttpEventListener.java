package LanneLin;

/**
 * The events of an HTTP request. HTTP clients fire onDirectory for each response header,
 * onStatusReport with the status line and onChunk for each block of the body.
 */
public interface HttpEventListener {
    void onMessage(int messageType, String msg);

    void onStatus(String httpVersion, int statusCode, String statusMessage);

    void onReply(int type, String value);

    void onCode(int code);

    void onError(int code, String url);

    void onDirectory(String statusMessage, String statusCode);

    void onProgress(int max, String value, String status);

    void onAuthCheck(String url, boolean[] cancel);

    void onHostKey(String currentHostKey, String storedHostKey, String name, String status, String cause, boolean ok);

    void onVerify(byte[] keyData, String keyName, String algorithm, String status, boolean[] trust);

    void onFileName(String fieldValue);

    void onSize(int totalSize);

    void onStatusReport(String httpVersion, int statusCode, String reasonPhrase);

    void onChunk(int totalLength, long offset, int chunkBytesRead, byte[] buffer);
}
