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
        // Growth is to exactly position plus len, leaving no spare room.
        if (len + position > this.data.length) {
            byte[] tmpBuffer = new byte[this.data.length];
            System.arraycopy(this.data, 0, tmpBuffer, 0, this.data.length);
            this.data = new byte[len + position];
            System.arraycopy(tmpBuffer, 0, this.data, 0, tmpBuffer.length);
        }
        System.arraycopy(data, off, this.data, position, len);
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
        int exit_len = 0;
        int data = -1;
        // Bytes go one at a time through read(), so compaction also happens here.
        while (exit_len < len && (data = read()) != -1) {
            // A null target still consumes and counts bytes, skipping them.
            if (b != null)
                b[off + exit_len] = (byte) data;
            exit_len++;
        }
        // At end of data, or with len 0, this returns 0.
        return exit_len;
    }

}
