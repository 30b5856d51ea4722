/*
 * An ApiException built from a message alone, with no state of its own.
 */
package LanneLin;

public class InputException extends ApiException {
    public InputException(String message) {
        super(message);
    }
}
