package LanneLin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the archive engine behind SheetAdapter, which is not rebuilt here. It keeps its
 * settings and answers config through getValue (see xj), and lists an archive with JDK
 * java.util.zip: load() reads the zip file named by the active sheet, load(InputStream) a zip
 * stream; getSheets() then holds one ZipEntry per file (folders left out). It raises no event.
 */
class SpreadsheetEngine extends SpreadsheetBase implements StreamReadable {
    public boolean loading;
    private final Vector<ZipEntry> sheets = new Vector<>();

    SpreadsheetEngine(SheetCallback events, Object owner) {
        super(events, owner);
    }

    public void setStrict(boolean value) throws ComponentException { put("Strict", value); }
    public void setPassword(String value) throws ComponentException { put("Password", value); }
    public void setMode(int value) throws ComponentException { put("Mode", value); }
    public void setDelimiter(String value) throws ComponentException { put("Delimiter", value); }
    public void setRange(String value) throws ComponentException { put("Range", value); }
    public void setHeaders(boolean value) throws ComponentException { put("Headers", value); }

    public String getActiveSheet() {
        return config("ActiveSheet");
    }

    public String getValue(String name) throws ComponentException {
        return config(name);
    }

    public Vector getSheets() {
        return sheets;
    }

    public void load() throws ComponentException {
        try (InputStream in = new FileInputStream(getActiveSheet())) {
            load(in);
        } catch (IOException e) {
            throw new ComponentException("Unable to read " + getActiveSheet() + ": " + e.getMessage());
        }
    }

    @Override
    public void load(InputStream data) throws ComponentException {
        sheets.clear();
        try {
            ZipInputStream zip = new ZipInputStream(data);
            for (ZipEntry e; (e = zip.getNextEntry()) != null;)
                if (!e.isDirectory())
                    sheets.add(e);
        } catch (IOException e) {
            throw new ComponentException("Unable to read the archive: " + e.getMessage());
        }
    }

    public void close() throws ComponentException {
        sheets.clear();
    }
}
