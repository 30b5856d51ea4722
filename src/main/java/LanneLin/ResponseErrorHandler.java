package LanneLin;

/**
 * Is given a failed reply's status, body and error, to throw the error that fits it.
 */
public interface ResponseErrorHandler {

    void handleError(int statusCode, byte[] message, ApiException connectorError) throws ApiException;

    void handleMessage(String message);
}
