package LanneLin;

import java.io.IOException;
import java.io.InputStream;

class GrowableByteInputStream extends InputStream {
    int position = 0;
    byte[] data = null;

    public GrowableByteInputStream(byte[] data) {
        this.data = data;
    }

    public void append(byte[] data, int off, int len) {
        // The new bytes go after the unread ones. Growth is to exactly end plus len, leaving no
        // spare room.
        int end = this.data.length;
        if (len + end > this.data.length) {
            byte[] tmpBuffer = new byte[this.data.length];
            System.arraycopy(this.data, 0, tmpBuffer, 0, this.data.length);
            this.data = new byte[len + end];
            System.arraycopy(tmpBuffer, 0, this.data, 0, tmpBuffer.length);
        }
        System.arraycopy(data, off, this.data, end, len);
    }

    @Override
    public int read() {
        // drop the consumed bytes once more than 64 KiB have been read
        if (position > 64 * 1024) {
            byte[] tmp = new byte[this.data.length - position];
            System.arraycopy(this.data, position, tmp, 0, this.data.length - position);
            this.data = tmp;
            position = 0;
        }
        if (position < this.data.length)
            return this.data[position++] & 0xff;
        else
            return -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = 0;
        int value = -1;
        // Bytes go one at a time through read(), so compaction also happens here.
        while (count < len && (value = read()) != -1) {
            // A null target still consumes and counts bytes, skipping them.
            if (b != null)
                b[off + count] = (byte) value;
            count++;
        }
        // At end of data this returns -1; with len 0 it returns 0.
        return count == 0 && len > 0 ? -1 : count;
    }

}
