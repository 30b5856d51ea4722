/*
 * Opens the file for writing, replacing its earlier content, and passes writes straight through to
 * it.
 */
package LanneLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes to a cache file.
 */
class CacheOutputStream extends FilterOutputStream {
    CacheOutputStream(File file) throws IOException {
        super(new FileOutputStream(file));
    }
}
