/*
 * Declares the operations a file store offers over string paths: naming, modification time, input
 * and output streams, listing, existence and type checks, and the parent path; every method but
 * getName declares checked exceptions.
 */
package LanneLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file store: names, times, streams and listings of the files under a path.
 */
interface FileService {
    String getName(String path);

    long getLastModified(String path) throws ApiException;

    InputStream openInput(String path, String mode, boolean logOperation) throws IOException;

    OutputStream openOutput(String path, String mode, boolean logOperation) throws IOException;

    /**
     * pattern and kind narrow which entries come back; the result is an array of FileEntry.
     */
    FileEntry[] list(String path, String pattern, String kind) throws IOException, ApiException;

    boolean exists(String path, String file) throws IOException, ApiException;

    String getType(String path, String unused) throws IOException, ApiException;

    String getParent(String path) throws IOException, ApiException;
}
