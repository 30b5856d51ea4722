package LanneLin;

/**
 * A request authorised by OAuth was refused.
 */
public class OAuthException extends AuthorizationException {
    public OAuthException(String message, ApiException cause) {
        super(message, cause);
    }
}
