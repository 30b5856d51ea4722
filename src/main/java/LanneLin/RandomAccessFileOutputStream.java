package LanneLin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * RandomAccessFileOutputStream
 * <p>
 * <code>OutputStream</code> that uses a <code>RandomAccessFile</code> as its underlying
 * datastore.
 * <p>
 * This <code>OutputStream</code> is similar to <code>FileOutputStream</code>
 * except that it allows random access to its underlying datastore, allowing the caller
 * to randomly set the file pointer and write any number of bytes to any location within
 * the file.
 * <p>
 * By default, the file is created if it doesn't already exist.  Any existing content is
 * deleted.
 */
class RandomAccessFileOutputStream extends OutputStream {

    /**
     * The random access file that is used as the datastore for this
     * stream.
     */
    private java.io.RandomAccessFile randomAccessFile = null;

    /**
     * Constructor
     * <p>
     * Constructs output stream to write to the file with the specified name.
     *
     * @param name   Name of the file.
     * @param append File should be opened in append mode.
     * @throws IOException Thrown if an <code>IOException</code> occurred
     *                     while opening the file.
     */
    public RandomAccessFileOutputStream(String name, boolean append) throws IOException {
        File file = new File(name);
        // A missing file is created; an existing one is deleted and recreated unless append is
        // set.
        if (!file.exists()) {
            if (file.createNewFile())
                randomAccessFile = new RandomAccessFile(name, "rw");
            else
                throw new IOException("Failed to create file.");
        } else if (!append) {
            if (!file.delete())
                throw new IOException("Failed to delete old file.");

            if (file.createNewFile())
                randomAccessFile = new RandomAccessFile(name, "rw");
            else
                throw new IOException("Failed to create file.");
        } else {
            // Append mode starts the file pointer at the current end so writes extend the file.
            randomAccessFile = new RandomAccessFile(name, "rw");
            seek(length());
        }
    }

    @Override
    public void write(int ch) throws IOException {
        // Only the low 8 bits are written: 0x1FF writes 0xFF.
        byte[] bytes = new byte[]{(byte) (ch & 0xFF)};
        write(bytes, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // A null file marks the stream as closed; only close sets it to null.
        if (randomAccessFile == null)
            throw new IOException("The file is closed.");

        randomAccessFile.write(bytes, offset, length);
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing; after close, write, seek and length throw IOException.
        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    /**
     * Seeking past the end is allowed; the file grows only when bytes are written there.
     */
    public void seek(long position) throws IOException {
        if (randomAccessFile == null)
            throw new IOException("The file is closed.");

        randomAccessFile.seek(position);
    }

    public long length() throws IOException {
        if (randomAccessFile == null)
            throw new IOException("The file is closed.");

        return randomAccessFile.length();
    }
}
