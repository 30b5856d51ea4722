/*
 * Carries bytes to an output stream, either one passed in or a buffered file it opens itself, or
 * from an input stream, adding every byte moved to bytesTransferred. Streams it opened itself are
 * flagged as owned, and close shuts only those unless forced.
 */
package LanneLin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalFileStream extends TransferStream {

    String sourcePath = "";
    String sourceName = "";

    OutputStream output = null;
    boolean ownsOutput = false;

    InputStream input = null;
    boolean ownsInput = false;

    long bytesTransferred = 0;

    String fileName = "";
    String mimeType = "";
    int rowCount = 0;

    int mode = 0;
    boolean closed = false;

    LocalFileStream(int mode) {

        this.mode = mode;

    }

    /**
     * A non-null gateway wins and stays unowned; otherwise a file named by the fileName field,
     * which must already be set, is created under sourcePath, and if either is empty, output is
     * left as it was.
     */
    public void open(String sourcePath, OutputStream gateway, boolean overwrite) throws ApiException {

        if (gateway != null) {

            ownsOutput = false;
            output = gateway;

        } else if (sourcePath != null && sourcePath.length() > 0 && this.fileName != null && this.fileName.length() > 0) {

            ownsOutput = true;

            // So that "out" plus "a.csv" joins as "out/a.csv".
            if (!sourcePath.endsWith("/")) {

                sourcePath += "/";

            }

            // Error 613 when the file exists and overwrite is false.
            if (!overwrite && new File(sourcePath + this.fileName).exists()) {

                throw new ApiException(613, "LocalFile exists and Overwrite is set to False.");

            }

            try {

                output = new BufferedOutputStream(new FileOutputStream(sourcePath + this.fileName));

            } catch (IOException e) {

                throw new ApiException(e);

            }

        }

    }

    public void write(byte[] byteArray) throws IOException {

        if (byteArray != null && byteArray.length > 0) {

            // Counted even when no output is open, so the total reflects bytes offered, not bytes
            // written.
            bytesTransferred += byteArray.length;

            if (output != null) {

                output.write(byteArray);

            }

        }

    }

    public int read(byte[] bytes) throws IOException {

        int bytesRead = input.read(bytes);
        // End of stream (-1) leaves the count unchanged.
        if (bytesRead > 0) {
            bytesTransferred += bytesRead;
        }
        return bytesRead;

    }

    public void close(boolean forceClose) throws IOException {

        if (output != null && (ownsOutput || forceClose)) {

            output.close();

        }

        if (input != null && (ownsInput || forceClose)) {

            input.close();

        }

    }

    public void closeQuietly(boolean forceClose) {

        // Any IOException from close is dropped.
        try {

            close(forceClose);

        } catch (IOException e) {
        }

    }

    public int getBytesTransferred() {

        // Narrows the long total with toInt.
        return toInt(bytesTransferred);

    }

}
