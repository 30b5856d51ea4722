/*
 * Holds the settings for a session channel's pseudo-terminal request: whether a pty is wanted, the
 * terminal type, the size in columns and rows, X11 forwarding and the encoded terminal modes.
 * copyFrom takes these settings from another SessionChannel, then lets the base class copy its own
 * state.
 */
package LanneLin;

/**
 * A "session" channel with its pseudo-terminal settings; a vt100 80x24 pty is requested unless
 * turned off.
 */
class SessionChannel extends ChannelBase {
    private final String name;
    private boolean ptyRequested = true;
    private String terminalType = "vt100";
    private int columns = 80;
    private int rows = 24;
    private boolean x11Forwarding;
    private byte[] terminalModes = EMPTY;
    private final int[] pixelDimensions = new int[2];

    SessionChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void copyFrom(ChannelBase source) {
        // The cast throws ClassCastException if source is some other kind of ChannelBase.
        SessionChannel s = (SessionChannel) source;
        ptyRequested = s.ptyRequested;
        terminalType = s.terminalType;
        columns = s.columns;
        rows = s.rows;
        x11Forwarding = s.x11Forwarding;
        // Only the array reference is copied, so both channels share the same modes bytes.
        terminalModes = s.terminalModes;
        super.copyFrom(source);
    }

    public boolean isPtyRequested() {
        return ptyRequested;
    }

    public void setPtyRequested(boolean requested) {
        ptyRequested = requested;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String type) {
        terminalType = type;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setX11Forwarding(boolean forwarding) {
        x11Forwarding = forwarding;
    }

    /** The encoded terminal modes of the pty request (opcode byte, uint32 value, ...). */
    public byte[] getTerminalModes() {
        return terminalModes;
    }

    public void setTerminalModes(byte[] modes) {
        terminalModes = modes;
    }

    /** Width and height in pixels; 0 when unknown. */
    public int[] getPixelDimensions() {
        // This returns the field itself, not a copy, so writing into the array changes this
        // channel's dimensions.
        return pixelDimensions;
    }
}
