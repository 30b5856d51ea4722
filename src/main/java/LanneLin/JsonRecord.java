package LanneLin;

import java.util.HashMap;
import java.util.Vector;

/**
 * A result row read from JSON. A tabular row keeps its values in column order, found through
 * its index map of lower-case column names. Another row is a tree: its fields, with nested names
 * joined by "." ("variants.price"), found by path.
 */
public class JsonRecord extends ResultNode {

    private final boolean tabular;
    private final Vector<String> values = new Vector<String>();
    private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    /** A tree row; its fields are set with set(name, value). */
    public JsonRecord() {
        tabular = false;
    }

    /** A tabular row of the named values, in column order. */
    public JsonRecord(String[] names, String[] values) {
        tabular = true;
        for (int i = 0; i < names.length; i++) {
            indexMap.put(names[i].toLowerCase(), i);
            this.values.add(values[i]);
            set(names[i], values[i]);
        }
    }

    @Override
    public boolean isTabular() {
        return tabular;
    }

    public Vector<String> getValues() {
        return values;
    }

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    public JsonRecord getTree() {
        return this;
    }

    /** The value of the field the path names (see ResultNode.getValue); null for no path. */
    public String evaluate(CompiledPath path, boolean all) {
        return path == null ? null : getValue(String.join(".", path.steps), all);
    }
}
