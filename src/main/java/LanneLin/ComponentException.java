package LanneLin;

/**
 * The components' error, with a numeric code (0 when none is given).
 */
public class ComponentException extends RuntimeException {
    private final int code;

    public ComponentException(String message) {
        this(0, message);
    }

    public ComponentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
