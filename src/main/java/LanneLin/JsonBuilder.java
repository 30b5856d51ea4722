package LanneLin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;

/**
 * Builds a JSON document from values put at paths under "/json": "/json/a/b[0]/c" sets field c of
 * the first element of array b of object a. The type says how the text is written: STRING, TEXT
 * and ID as strings, INT as a number, BOOLEAN as true/false, RAW and OBJECT as JSON text, LIST and
 * ARRAY as a JSON array; an empty OBJECT, ARRAY or LIST only makes sure the container exists. A
 * null value is written as null.
 */
public class JsonBuilder {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final ObjectNode root = MAPPER.createObjectNode();
    private boolean indent;

    public void put(String path, String value, JsonValueType type) throws ApiException {
        JsonNode leaf = toNode(value, type);
        String[] steps = ConnectorUtils.tokenize(path.replaceFirst("^/json(?=/|$)", ""), "/");
        JsonNode node = root;
        for (int i = 0; i < steps.length; i++) {
            boolean last = i == steps.length - 1;
            String[] parts = steps[i].split("[\\[\\]]");
            ObjectNode parent = (ObjectNode) node;
            JsonNode current = parent.get(parts[0]);
            if (parts.length == 1 && last) {
                if (!(leaf.isContainerNode() && leaf.isEmpty() && current != null && current.isContainerNode()))
                    parent.set(parts[0], leaf);
            } else if (parts.length == 1) {
                node = current instanceof ObjectNode ? current : parent.putObject(parts[0]);
            } else {
                ArrayNode array = current instanceof ArrayNode ? (ArrayNode) current : parent.putArray(parts[0]);
                int index = Integer.parseInt(parts[1]);
                while (array.size() <= index)
                    array.addObject();
                if (last)
                    array.set(index, leaf);
                node = array.get(index);
            }
        }
    }

    public void set(String path, String value, JsonValueType type) throws ApiException {
        put(path, value, type);
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    private static JsonNode toNode(String value, JsonValueType type) throws ApiException {
        if (value == null)
            return MAPPER.nullNode();
        try {
            switch (type) {
                case INT:
                    return DecimalNode.valueOf(new BigDecimal(value.trim()));
                case BOOLEAN:
                    return MAPPER.getNodeFactory().booleanNode(ConnectorUtils.toBoolean(value, false));
                case RAW:
                case OBJECT:
                    return value.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(value);
                case ARRAY:
                case LIST:
                    return value.isEmpty() ? MAPPER.createArrayNode() : MAPPER.readTree(value);
                default:
                    return MAPPER.getNodeFactory().textNode(value);
            }
        } catch (NumberFormatException | JsonProcessingException e) {
            throw new ApiException("500", "The value '" + value + "' is not valid " + type + ": " + ConnectorUtils.getMessage(e));
        }
    }

    /** The document, or "" when nothing was put. */
    @Override
    public String toString() {
        if (root.isEmpty())
            return "";
        return indent ? root.toPrettyString() : root.toString();
    }
}
