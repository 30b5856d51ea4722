package LanneLin;

/**
 * Stand-in for the host SQL engine's relation of a table to a parent table, as a relation
 * resolver (uoe.c) gives it: the table's column that holds the parent's refColumn, and for a
 * relation read apart, the SQL tail (" WHERE ...") that selects the parent rows.
 */
public class c {
    public final String column;
    public final String table;
    public final String refColumn;
    public final String whereTail;

    public c(String column, String table, String refColumn) {
        this(column, table, refColumn, null);
    }

    public c(String column, String table, String refColumn, String whereTail) {
        this.column = column;
        this.table = table;
        this.refColumn = refColumn;
        this.whereTail = whereTail;
    }
}
