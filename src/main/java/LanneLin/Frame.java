package LanneLin;

/**
 * A QUIC frame: its type code, and the payload read from or written to a packet buffer.
 */
abstract class Frame {
    int frameType;

    public abstract void readPayload(PacketBuffer data);

    public abstract void writePayload(PacketBuffer data);
}
