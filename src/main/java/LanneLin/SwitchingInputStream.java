/*
 * Routes reads to one of two streams chosen by setSelector, while close acts only on a third,
 * separate source stream. The selector can change between reads, so one consumer can read from
 * either stream through a single InputStream.
 */
package LanneLin;

import java.io.IOException;
import java.io.InputStream;

public class SwitchingInputStream extends InputStream {
    private InputStream source;
    private int selector;
    private InputStream primaryStream;
    private InputStream secondaryStream;
    private boolean closeSource;

    public SwitchingInputStream(InputStream source, InputStream primaryStream, InputStream secondaryStream, boolean closeSource) {
        this.source = source;
        this.primaryStream = primaryStream;
        this.secondaryStream = secondaryStream;
        this.closeSource = closeSource;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }

    @Override
    public int read() throws IOException {
        // Selector 0, the default, reads the primary stream; any other value reads the secondary
        // one.
        if (selector == 0)
            return primaryStream.read();
        return secondaryStream.read();
    }

    @Override
    public int read(byte[] buff, int offset, int count) throws IOException {
        if (selector == 0)
            return primaryStream.read(buff, offset, count);
        else
            return secondaryStream.read(buff, offset, count);
    }

    /**
     * Closes the source only when closeSource is set, rethrowing IOException as unchecked
     * ComponentRuntimeException.
     */
    @Override
    public void close(){
        // The primary and secondary streams are never closed here.
        if (closeSource){
            try {
                source.close();
            }catch (IOException ex){
                throw new ComponentRuntimeException(ex);
            }
        }
    }
}
