package LanneLin;

/**
 * Receives what the channels of a ChannelConnection report: the data, errors, and the status at
 * the end of an asynchronous request.
 */
interface ChannelListener {
    void onData(String requestId, byte[] data);

    void onError(String requestId, int code, String message);

    void onStatus(String requestId, int code, String message, int exitStatus);
}
