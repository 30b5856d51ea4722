package LanneLin;

import java.util.Map;
import java.util.Vector;

/**
 * The output record of an operation: the values of the row being built (a response's values are
 * read from it by path) and the columns the host reports.
 */
public class OutputWriter extends DataRecord {

    private Vector columns = new Vector();

    /**
     * Replaces every value with the entries of values.
     */
    public void setValues(Map values) {
        clear();
        for (Object key : values.keySet())
            set(String.valueOf(key), ConnectorUtils.asString(values.get(key)));
    }

    public void setProperties(Map values) {
        setValues(values);
    }

    public void setColumns(Vector columns) {
        this.columns = columns;
    }

    public void setRows(Vector columns) {
        setColumns(columns);
    }

    public void setItems(Vector columns) {
        setColumns(columns);
    }

    public String getString(String path) {
        return get(path);
    }
}
