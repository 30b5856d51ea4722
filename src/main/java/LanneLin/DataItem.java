package LanneLin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record read from a JSON reply: named text values in reading order (looked up ignoring case
 * when the exact name is absent), the scalar lists read under a name, and attributes.
 */
public class DataItem {

    private final HashMap<String, String> values = new LinkedHashMap<String, String>();
    private final HashMap<String, String> attributes = new LinkedHashMap<String, String>();
    private final HashMap<String, String[]> arrays = new HashMap<String, String[]>();

    public String getValue(String name) {
        if (name == null || values.containsKey(name))
            return name == null ? null : values.get(name);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name))
                return entry.getValue();
        }
        return null;
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public String[] getKeys() {
        return values.keySet().toArray(new String[0]);
    }

    /** The scalar list read under name; empty when there is none. */
    public String[] getArray(String name) {
        return arrays.getOrDefault(name, new String[0]);
    }

    public void setArray(String name, String[] items) {
        arrays.put(name, items);
    }

    public HashMap<String, String> getAttributeMap() {
        return attributes;
    }

    public HashMap<String, String> getValueMap() {
        return values;
    }

    /** A copy with the values of other added over this item's. */
    public DataItem merge(DataItem other) {
        DataItem result = new DataItem();
        result.values.putAll(values);
        result.values.putAll(other.values);
        result.arrays.putAll(arrays);
        result.arrays.putAll(other.arrays);
        result.attributes.putAll(attributes);
        return result;
    }
}
