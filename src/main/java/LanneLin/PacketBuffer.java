package LanneLin;

import java.nio.ByteBuffer;

/**
 * Reads and writes QUIC frame fields over a ByteBuffer; integers use the variable-length encoding
 * of RFC 9000, section 16.
 */
class PacketBuffer {
    private final ByteBuffer buffer;

    PacketBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Writes the value in 1, 2, 4 or 8 bytes, the two top bits of the first byte giving the length.
     */
    public void writeVarInt(long value) {
        if (value < 0x40) {
            buffer.put((byte) value);
        } else if (value < 0x4000) {
            buffer.putShort((short) (value | 0x4000));
        } else if (value < 0x40000000L) {
            buffer.putInt((int) (value | 0x80000000L));
        } else {
            buffer.putLong(value | 0xC000000000000000L);
        }
    }

    public void writeBytes(byte[] bytes) {
        buffer.put(bytes);
    }
}
