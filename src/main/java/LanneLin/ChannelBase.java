package LanneLin;

import java.io.IOException;

/**
 * Settings and state of a channel on a ChannelConnection: the command, the line terminator, the
 * request state, and the screen text gathered from the data received.
 */
class ChannelBase {
    static final byte[] EMPTY = new byte[0];

    protected ChannelConnection connection;
    protected int state;
    protected boolean async;
    protected String requestId = "";
    protected ChannelException error;
    protected int exitStatus;
    private String command = "";
    private boolean expectMatched;
    private String screenText = "";

    public void setDefaults() {
        async = false;
        command = "";
        expectMatched = false;
        screenText = "";
    }

    /** Binds the channel to the connection and clears the request state. */
    public void open(ChannelConnection target) throws ChannelException {
        connection = target;
        state = 0;
        error = null;
    }

    public void copyFrom(ChannelBase source) {
        async = source.async;
        command = source.command;
    }

    public void continueResponse() throws ChannelException {
    }

    /** Data for the program; nothing by default. */
    public void onData(byte[] data) {
    }

    /** Adds the data to the screen text and passes it to onData. */
    public void handleData(byte[] data) {
        screenText += ByteStrings.toText(data);
        onData(data);
    }

    public void onTransfer(DataEvent event) {
        handleData(event.getData());
    }

    public void onExtendedTransfer(DataEvent event) {
        onData(event.getData());
    }

    protected void write(byte[] data, int offset, int length) throws IOException {
        connection.write(this, data, offset, length);
    }

    /** Sends a reply to the server; a failure is reported through the connection. */
    protected void writeReply(byte[] reply) {
        try {
            write(reply, 0, reply.length);
        } catch (IOException e) {
            error = new ChannelException(e);
            connection.fireError(requestId, error.getCode(), error.getMessage());
        }
    }

    /** The terminator appended to replies. */
    public String getLineTerminator() {
        return "\r\n";
    }

    public boolean isExpectMatched() {
        return expectMatched;
    }

    public void setExpectMatched(boolean matched) {
        expectMatched = matched;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getExitStatus() {
        return exitStatus;
    }

    public String getScreenText() {
        return screenText;
    }

    public void setScreenText(String text) {
        screenText = text;
    }
}
