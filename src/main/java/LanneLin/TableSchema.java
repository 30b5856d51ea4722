/*
 * Keeps a table's column list as it is given and finds a column by name, ignoring case. findColumn
 * and get delegate to getColumn, and getAll delegates to getColumns.
 */
package LanneLin;

import java.util.List;

/**
 * The columns of a table, looked up by name ignoring case.
 */
public class TableSchema {

    private final List<ColumnInfo> columns;

    public TableSchema(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    public ColumnInfo getColumn(String name) {
        // The first match in list order wins, and no match gives null.
        for (ColumnInfo column : columns) {
            if (ConnectorUtils.equalsIgnoreCase(column.getName(), name))
                return column;
        }
        return null;
    }

    public ColumnInfo findColumn(String name) {
        return getColumn(name);
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public List<ColumnInfo> getAll() {
        return getColumns();
    }

    public ColumnInfo get(String name) {
        return getColumn(name);
    }
}
