package LanneLin;

/**
 * A value read from a reply: its name (the last step of its path), its path and its text.
 */
public class ResponsePart {

    public final String name;
    public final String path;
    public final String value;

    public ResponsePart(String name, String path, String value) {
        this.name = name;
        this.path = path;
        this.value = value;
    }
}
