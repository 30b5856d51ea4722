package LanneLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection's temporary tables: rows the host inserted into "Name#TEMP" tables. A table is
 * named with or without its "#TEMP" suffix, ignoring case.
 */
public class DataAdapter {

    private final Map<String, List<DataRecord>> tables = new TreeMap<String, List<DataRecord>>(String.CASE_INSENSITIVE_ORDER);

    private static String key(String table) {
        return ConnectorUtils.endsWith(table, "#temp", true) ? table.substring(0, table.length() - 5) : table;
    }

    public void addRow(String table, DataRecord row) {
        tables.computeIfAbsent(key(table), k -> new ArrayList<DataRecord>()).add(row);
    }

    /** The table's rows, or null when there is no such table. */
    public List<DataRecord> getRows(String table) {
        return table == null ? null : tables.get(key(table));
    }

    public void requireTable(String table) throws ApiException {
        if (getRows(table) == null)
            throw new ApiException("500", "The temporary table '" + table + "' does not exist.");
    }

    public void dropTable(String table) {
        tables.remove(key(table));
    }
}
