package LanneLin;

import java.nio.ByteBuffer;

/**
 * Reads the fields of an SSH packet (RFC 4251, section 5): bytes, uint32, strings with a length
 * prefix (UTF-8) and booleans.
 */
class SshPacketReader {
    private final ByteBuffer data;

    SshPacketReader(byte[] packet) {
        data = ByteBuffer.wrap(packet);
    }

    public int readByte() {
        return data.get() & 0xFF;
    }

    public long readUInt32() {
        return data.getInt() & 0xFFFFFFFFL;
    }

    public String readString() {
        byte[] text = new byte[(int) readUInt32()];
        data.get(text);
        return ByteStrings.toText(text);
    }

    public boolean readBoolean() {
        return data.get() != 0;
    }
}
