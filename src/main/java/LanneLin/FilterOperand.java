package LanneLin;

import java.util.List;

/**
 * One side of a filter term: the column it names (columnRef, and its metadata once looked up),
 * or its value, or, for IN, its values. value may be rewritten to the request's parameter name.
 */
public class FilterOperand {

    public ColumnInfo column;
    public String columnRef;
    public String value;
    List<String> values;

    public ColumnInfo getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    /** The values of an IN list, null for a single value. */
    public List<String> getValues() {
        return values;
    }

    /** The value, else the column named. */
    public String getText() {
        return value != null ? value : columnRef;
    }
}
