package LanneLin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The output record of an operation: the values of the row being built (a response's values are
 * read from it by path) and the columns the host reports. A table read builds its rows in the
 * current item and pushes each to the operation's rows.
 */
public class OutputWriter extends DataRecord {

    private Vector columns = new Vector();
    private final ExecutionContext owner;
    private Map<String, String> currentItem = new LinkedHashMap<String, String>();

    public OutputWriter(ExecutionContext owner) {
        this.owner = owner;
    }

    /** The values of the row being built, by column. */
    public Map<String, String> getCurrentItem() {
        return currentItem;
    }

    /** Makes item the row being built; null starts an empty one. */
    public void setCurrentItem(Map<String, String> item) {
        currentItem = item == null ? new LinkedHashMap<String, String>() : item;
    }

    public void setAttribute(String name, String value) {
        currentItem.put(name, value);
    }

    /** Commits the record's values and the current item's as a row of the operation, and starts an empty row. */
    public void push() {
        for (Map.Entry<String, String> entry : currentItem.entrySet())
            set(entry.getKey(), entry.getValue());
        owner.commitRow();
        clear();
        setCurrentItem(null);
    }

    /** An object of the operation's context; "statestore" is the state kept between its page calls. */
    public Object getComponent(String name) {
        return "statestore".equalsIgnoreCase(name) ? StateStores.forContext(owner) : owner.getObject(name);
    }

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
