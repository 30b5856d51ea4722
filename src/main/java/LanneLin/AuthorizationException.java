package LanneLin;

/**
 * A request was refused for its credentials; it keeps the connector error that reported it.
 */
public class AuthorizationException extends ApiException {
    public AuthorizationException(String message, ApiException cause) {
        super(cause.getCode(), message, cause);
    }
}
