/*
 * Signals a missing resource as an ApiException carrying only a message.
 */
package LanneLin;

public class ResourceNotFoundException extends ApiException {
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
