package LanneLin;

/**
 * A connection failure with its error code.
 */
class ConnectionException extends Exception {
    private final int code;

    ConnectionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
