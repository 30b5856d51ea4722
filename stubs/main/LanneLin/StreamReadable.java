package LanneLin;

import java.io.InputStream;

/**
 * An engine that can also read its input from a stream (see SpreadsheetEngine).
 */
interface StreamReadable {
    void load(InputStream data) throws ComponentException;
}
