/*
 * Wraps a spreadsheet engine behind simple methods and relays the engine's parse callbacks to an
 * optional listener under different method names. The constructor registers the adapter as the
 * engine's callback and sets a fixed configuration while the engine's loading flag is raised.
 * Checked component exceptions from the engine are rethrown unchecked, except during setup, where
 * they are ignored.
 */
package LanneLin;

import java.io.InputStream;
import java.util.zip.ZipEntry;

public class SheetAdapter implements SheetCallback {

    private SpreadsheetEngine sheet = null;
    private StreamEventListener listener = null;

    public SheetAdapter() {
        this(null);
    }

    public SheetAdapter(StreamEventListener listener) {
        this(listener, null);
    }

    public SheetAdapter(StreamEventListener listener, Object context) {
        super();

        this.listener = listener;

        try {
            // The adapter itself is the callback, and it also serves as the context when none is
            // given.
            sheet = new SpreadsheetEngine(this, context == null ? this : context);
            // The loading flag stays raised during configuration and is cleared afterwards, even
            // when setup throws a component exception.
            sheet.loading = true;
            sheet.setStrict(false);
            sheet.setPassword("");
            sheet.setMode(0x04);
            sheet.setDelimiter("");
            sheet.setFormat("");
            sheet.setRange("");

            // Headers are enabled and cell values are trimmed.
            sheet.setHeaders(true);
            sheet.setTrimValues(true);

        } catch (ComponentException e) {
            // setup errors are ignored
        }

        sheet.loading = false;
    }

    public int getSheetCount() {
        return sheet.getSheets().size();
    }

    public String getSheetName(int idx) {
        // Sheets are held as zip entries, and the entry's name is what is returned.
        return ((ZipEntry) sheet.getSheets().elementAt(idx)).getName();
    }

    public String getActiveSheet() {
        return sheet.getActiveSheet();
    }

    public String getValue(String name) {
        try {
            return sheet.getValue(name);

        } catch (ComponentException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    public void setActiveSheet(String sheetName) {
        try {
            sheet.setActiveSheet(sheetName);

        } catch (ComponentException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    public void load() {
        try {
            sheet.load();

        } catch (ComponentException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    public void load(InputStream data) {
        try {
            sheet.load(data);

        } catch (ComponentException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    public void close() {
        try {
            // Closing is skipped when no engine exists.
            if (sheet != null) {
                sheet.close();
            }

        } catch (ComponentException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    /**
     * Each callback does nothing without a listener; the abort array is passed through so the
     * listener can set it to stop parsing.
     */
    @Override
    public void onRowCount(int cnt, boolean[] abort) {
        if (listener != null) {
            // Row-count events are relayed as onFlags, rows as onCode, cells as onEntry and column
            // names as onNames.
            listener.onFlags(cnt, abort);
        }
    }

    @Override
    public void onRow(int row) {
        if (listener != null) {
            listener.onCode(row);
        }
    }

    @Override
    public void onCell(String value, int row, int col, String formula, boolean[] abort) {
        if (listener != null) {
            listener.onEntry(value, row, col, formula, abort);
        }
    }

    @Override
    public void onColumns(String[] names, boolean[] abort) {
        if (listener != null) {
            listener.onNames(names, abort);
        }
    }

    @Override
    public void onData(byte[] data, String type, long size, int total) {
        if (listener != null) {
            listener.onData(data, type, size, total);
        }
    }
}
