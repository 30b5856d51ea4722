package LanneLin;

/**
 * A request was throttled; retryAfter is the wait in milliseconds before the next try.
 */
public class ThrottleApiException extends ApiException {
    private int retryAfter;

    public ThrottleApiException(String message) {
        super(message);
    }

    public void setRetryAfter(int retryAfter) {
        this.retryAfter = retryAfter;
    }

    /** The wait, in ms, before the call may be retried. */
    public int getRetryAfter() {
        return retryAfter;
    }
}
