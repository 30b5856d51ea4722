package LanneLin;

/**
 * The connector's checked error: a code (an HTTP status, "500" or a named code) and a message.
 */
public class ApiException extends Exception {
    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message) {
        this(String.valueOf(code), message);
    }

    public ApiException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        this(null, ConnectorUtils.getMessage(cause), cause);
    }

    public ApiException(String message) {
        this(null, message);
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
