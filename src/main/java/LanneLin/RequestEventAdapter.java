package LanneLin;

/**
 * A request handler that listens to its HTTP client: every event is ignored until a subclass
 * overrides it. Decoded body text arrives in onChars; executeRequest runs the request that the
 * context's inputs describe.
 */
public abstract class RequestEventAdapter implements HttpEventListener {

    public void onMessage(int messageType, String msg) {}

    public void onStatus(String httpVersion, int statusCode, String statusMessage) {}

    public void onReply(int type, String value) {}

    public void onCode(int code) {}

    public void onError(int code, String url) {}

    public void onDirectory(String name, String value) {}

    public void onProgress(int max, String value, String status) {}

    public void onAuthCheck(String url, boolean[] cancel) {}

    public void onHostKey(String currentHostKey, String storedHostKey, String name, String status, String cause, boolean ok) {}

    public void onVerify(byte[] keyData, String keyName, String algorithm, String status, boolean[] trust) {}

    public void onFileName(String fieldValue) {}

    public void onSize(int totalSize) {}

    public void onStatusReport(String status1, int status2, String status3) {}

    public void onChunk(int totalLength, long offset, int chunkBytesRead, byte[] buffer) {}

    public void onChars(char[] chars, int offset, int length) throws Exception {}

    public abstract void executeRequest(ExecutionContext context) throws ApiException;

    public String getLabel() {
        return "";
    }
}
