package LanneLin;

/**
 * Carries a component error out of methods that declare none; it keeps the wrapped error's
 * code and message.
 */
public class ComponentRuntimeException extends RuntimeException {
    private final int code;

    public ComponentRuntimeException(Throwable cause) {
        this(cause, cause instanceof ComponentException ? ((ComponentException) cause).getCode() : 0,
                ConnectorUtils.getMessage(cause));
    }

    public ComponentRuntimeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ComponentRuntimeException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
