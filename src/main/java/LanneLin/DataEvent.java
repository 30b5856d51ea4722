package LanneLin;

/**
 * A block of channel data; extended data has a type (1 is stderr).
 */
class DataEvent {
    private final byte[] data;
    private final int type;

    DataEvent(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
