package LanneLin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the rows of a table-valued input: a temporary table of the connection, or an aggregate
 * given in place as JSON (an array of objects, or one object).
 */
public class TempTables {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private TempTables() {
    }

    /**
     * The rows of source, a temporary table's name or an aggregate's JSON text. aggregateName names
     * the input in messages; owner and the two flags are the host's reading options, and rows are
     * always read whole.
     */
    public static DataRecord[] readRows(DataAdapter adapter, String source, String aggregateName, String owner, boolean first, boolean second) throws ApiException {
        String text = ConnectorUtils.coalesce(ConnectorUtils.trim(source), "");
        if (text.startsWith("[") || text.startsWith("{")) {
            try {
                JsonNode node = MAPPER.readTree(text);
                DataRecord[] rows = new DataRecord[node.isArray() ? node.size() : 1];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = new DataRecord();
                    for (Iterator<Map.Entry<String, JsonNode>> it = (node.isArray() ? node.get(i) : node).fields(); it.hasNext(); ) {
                        Map.Entry<String, JsonNode> field = it.next();
                        rows[i].set(field.getKey(), field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString());
                    }
                }
                return rows;
            } catch (IOException e) {
                throw new ApiException("500", "The " + aggregateName + " aggregate is not valid JSON: " + ConnectorUtils.getMessage(e));
            }
        }
        adapter.requireTable(text);
        List<DataRecord> rows = adapter.getRows(text);
        return rows.toArray(new DataRecord[0]);
    }
}
