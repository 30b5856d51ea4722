/*
 * An ApiException raised while processing data, built from either a message or a cause.
 */
package LanneLin;

public class DataProcessingException extends ApiException {
    public DataProcessingException(String message) {
        super(message);
    }

    public DataProcessingException(Throwable cause) {
        super(cause);
    }
}
