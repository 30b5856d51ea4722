package LanneLin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a table read turns a record of a reply into an output row. The row template maps each
 * output column (lower case) to the name its value has in the record ("line_items.price");
 * mirror columns take the value of another output column. Also the state a read keeps between
 * its page calls.
 */
public class OutputHelper {

    private OutputHelper() {
    }

    /** Adds the column to record-name mappings to the template. */
    public static void applyMappings(Map template, Map mappings) {
        template.putAll(mappings);
    }

    /**
     * Records as mirrors the schema's columns whose attribute names another column, when that
     * other column is output (all are for "*"): the output column is mapped to the column it
     * mirrors.
     */
    public static void addMirrorColumns(Map template, TableSchema schema, List<String> outputColumns, Map mirrors, String attribute) {
        for (ColumnInfo column : schema.getColumns()) {
            String target = column.getAttribute(attribute);
            if (!ConnectorUtils.isEmpty(target) && (outputColumns.contains("*") || outputColumns.stream().anyMatch(target::equalsIgnoreCase)))
                mirrors.put(target.toLowerCase(), column.getName().toLowerCase());
        }
    }

    /**
     * Puts into the record's values each template column's value (null when the record has none)
     * under the column's name, then each mirror column's value.
     */
    public static void mergeMirrorValues(Map<String, String> template, Map<String, String> values, Map<String, String> mirrors) {
        Map<String, String> record = new HashMap<String, String>(values);
        for (Map.Entry<String, String> mapping : template.entrySet())
            values.put(mapping.getKey(), record.get(mapping.getValue()));
        for (Map.Entry<String, String> mirror : mirrors.entrySet())
            values.put(mirror.getKey(), values.get(mirror.getValue()));
    }

    /** The state of the read that writes to output. */
    public static StateStore getStateStore(OutputWriter output) {
        return (StateStore) output.getComponent("statestore");
    }

    public static Object getState(StateStore store, String key) {
        return ConnectionHelper.getStoredValue(store, key);
    }

    /** Keeps value under key; null removes it. */
    public static void setState(StateStore store, String key, Object value) {
        ConnectionHelper.setStoredValue(store, key, value);
    }
}
