package LanneLin;

/**
 * A failure of the compressed-data decoder, with a code (447: missing data).
 */
class InflateException extends Exception {
    private final int code;

    InflateException(int code, String message) {
        super(message);
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
