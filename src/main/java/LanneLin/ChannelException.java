package LanneLin;

/**
 * A failure on an SSH channel, with its error code (1 for a wrapped cause).
 */
class ChannelException extends Exception {
    private final int code;

    ChannelException(int code, String message) {
        super(message);
        this.code = code;
    }

    ChannelException(Exception cause) {
        super(ConnectorUtils.getMessage(cause), cause);
        this.code = 1;
    }

    public int getCode() {
        return code;
    }
}
