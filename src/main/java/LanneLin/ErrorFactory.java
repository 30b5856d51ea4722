/*
 * Each factory formats the pattern through ConnectorUtils.format and passes the code and text to
 * ApiException, and wrap also attaches the cause.
 */
package LanneLin;

/**
 * Builds connector errors whose message fills {n} with the arguments.
 */
public class ErrorFactory {

    private ErrorFactory() {
    }

    public static ApiException create(String code, String pattern, Object... args) {
        return new ApiException(code, ConnectorUtils.format(pattern, args));
    }

    public static ApiException create(int code, String pattern, Object... args) {
        // A numeric code becomes its decimal text, e.g. 404 becomes "404".
        return create(String.valueOf(code), pattern, args);
    }

    public static ApiException wrap(String code, String pattern, Throwable cause, Object... args) {
        return new ApiException(code, ConnectorUtils.format(pattern, args), cause);
    }
}
