package LanneLin;

/**
 * A failure on an SSH channel, with its error code (1 when the cause carries none).
 */
class ChannelException extends Exception {
    private final int code;

    ChannelException(int code, String message) {
        super(message);
        this.code = code;
    }

    ChannelException(Exception cause) {
        super(ConnectorUtils.getMessage(cause), cause);
        this.code = cause instanceof ComponentRuntimeException ? ((ComponentRuntimeException) cause).getCode() : 1;
    }

    public int getCode() {
        return code;
    }
}
