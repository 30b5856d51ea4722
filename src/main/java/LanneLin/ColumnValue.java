package LanneLin;

/**
 * A column and the value that a write sends for it.
 */
public class ColumnValue {

    public ColumnInfo column;
    public String value;
}
