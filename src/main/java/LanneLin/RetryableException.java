package LanneLin;

/**
 * A failure that may succeed when the request is sent again, with the number of tries and the
 * delay between them in milliseconds.
 */
public class RetryableException extends ApiException {
    private int retries = 3;
    private int retryDelay = 1000;

    public RetryableException(ApiException cause) {
        super(cause.getCode(), cause.getMessage(), cause);
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
}
