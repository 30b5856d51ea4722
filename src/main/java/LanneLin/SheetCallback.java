package LanneLin;

/**
 * The five events a wrapper's engine raises; the wrapper passes each to its StreamEventListener.
 */
public interface SheetCallback {
    void onRowCount(int cnt, boolean[] abort);

    void onRow(int row);

    void onCell(String value, int row, int col, String formula, boolean[] abort);

    void onColumns(String[] names, boolean[] abort);

    void onData(byte[] data, String type, long size, int total);
}
