package LanneLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A record of named, multi-valued text fields. Names ignore case; "name#n" addresses the n-th
 * value (1-based), a plain name the first.
 */
public class DataRecord {

    private final Map<String, List<String>> fields = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    public String get(String name) {
        int index = indexOf(name);
        return getValue(index < 0 ? name : name.substring(0, name.lastIndexOf('#')), Math.max(index, 0));
    }

    public String getValue(String name) {
        return get(name);
    }

    public String getValue(String name, int index) {
        List<String> values = fields.get(name);
        return values == null || index >= values.size() ? null : values.get(index);
    }

    /** 1 when the record holds a value under name (a statement set it), else 0. */
    public int getState(String name) {
        return get(name) != null ? 1 : 0;
    }

    public int getValueCount(String name) {
        List<String> values = fields.get(name);
        return values == null ? 0 : values.size();
    }

    public void set(String name, String value) {
        int index = indexOf(name);
        setValue(index < 0 ? name : name.substring(0, name.lastIndexOf('#')), value, Math.max(index, 0));
    }

    public void put(String name, String value) {
        set(name, value);
    }

    public String getParam(String name) {
        return get(name);
    }

    /** Adds value after the values held under name. */
    public void addParam(String name, String value) {
        setValue(name, value, getValueCount(name));
    }

    /** Sets the first value of name; "name#" adds one instead. */
    public void setParam(String name, String value) {
        if (name.endsWith("#"))
            addParam(name.substring(0, name.length() - 1), value);
        else
            set(name, value);
    }

    public void setValue(String name, String value, int index) {
        List<String> values = fields.computeIfAbsent(name, k -> new ArrayList<String>());
        while (values.size() <= index)
            values.add(null);
        values.set(index, value);
    }

    public String[] getFieldNames() {
        return fields.keySet().toArray(new String[0]);
    }

    public String[] getColumns() {
        return getFieldNames();
    }

    public String[] getNames() {
        return getFieldNames();
    }

    /**
     * Plain records keep named values; tabular records (JsonRecord) override this.
     */
    public boolean isTabular() {
        return false;
    }

    void remove(String name) {
        fields.remove(name);
    }

    void clear() {
        fields.clear();
    }

    // the 0-based index of a "name#n" suffix, or -1 when the name has none
    private static int indexOf(String name) {
        int hash = name.lastIndexOf('#');
        if (hash < 0 || hash == name.length() - 1)
            return -1;
        for (int i = hash + 1; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i)))
                return -1;
        }
        return Integer.parseInt(name.substring(hash + 1)) - 1;
    }
}
