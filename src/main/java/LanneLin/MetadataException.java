/*
 * An ApiException subtype built from its message string alone.
 */
package LanneLin;

public class MetadataException extends ApiException {
    public MetadataException(String message) {
        super(message);
    }
}
