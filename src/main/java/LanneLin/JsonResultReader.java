package LanneLin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a JSON reply (written to it in pieces) into records. Each object found at a repeat path
 * ("/json/products": the elements of the root object's "products") becomes one DataItem whose
 * nested names are joined by the path separator ("variants.price", the first value kept); a
 * list of scalars becomes one value joined by ", " and an array. An object of a sub-repeat list
 * gives a record of its own, merged over its parent's values. The subtree at an aggregate path
 * is kept as raw JSON under the aggregate's name. Records go to the context's "rowhandler" when
 * it has one, else each is committed as an output row of the context; with a root callback, a
 * record's values are left in the output record for the root to read. Every scalar of the reply is
 * handed to the root callback as a ResponsePart. A field whose path is a key of the map handed to
 * configure ("/json/refund/currency") is left out.
 */
public class JsonResultReader {

    public static final int MODE_DEFAULT = 0;
    private static final JsonFactory FACTORY = new JsonFactory();

    protected final ExecutionContext context;
    private boolean flatten = true;
    private int mode = MODE_DEFAULT;
    private boolean includeAttributes;
    private boolean includeEmpty;
    private String separator = ".";
    private String contentType;
    private ResponseCallback root;
    private Hashtable aggregates = new Hashtable();
    private List subRepeats = new ArrayList();
    private String[] ignoredPaths = new String[0];
    private String[] repeatPaths = new String[0];
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<DataItem> records = new ArrayList<DataItem>();
    private final ArrayList<ResponsePart> parts = new ArrayList<ResponsePart>();
    private boolean read;

    public JsonResultReader(ExecutionContext context) {
        this.context = context;
    }

    public void setFlatten(boolean flatten) {
        this.flatten = flatten;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIncludeAttributes(boolean includeAttributes) {
        this.includeAttributes = includeAttributes;
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    public void setPathSeparator(char separator) {
        this.separator = String.valueOf(separator);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setRoot(ResponseCallback root) {
        this.root = root;
    }

    /** Normalized path to the name its raw JSON is kept under. */
    public void setAggregates(Hashtable aggregates) {
        this.aggregates = aggregates;
    }

    public void setSubRepeatElements(List subRepeats) {
        this.subRepeats = subRepeats;
    }

    public void configure(Hashtable headers, String[] repeatPaths, boolean streaming) {
        this.ignoredPaths = headers == null ? new String[0] : (String[]) headers.keySet().toArray(new String[0]);
        this.repeatPaths = repeatPaths;
    }

    public void write(char[] chars, int offset, int length) {
        text.append(chars, offset, length);
    }

    /**
     * Reads json as one record, its root object, without passing it on.
     */
    public void parse(String json) throws ApiException {
        records.clear();
        DataItem item = new DataItem();
        try (JsonParser parser = FACTORY.createParser(json)) {
            if (parser.nextToken() == JsonToken.START_OBJECT)
                readObject(parser, item, "/json", "", null);
        } catch (IOException e) {
            throw new ApiException(e);
        }
        records.add(item);
    }

    public int getCount() throws ApiException {
        read();
        return records.size();
    }

    public ArrayList getRecords() {
        return records;
    }

    public void finish() throws ApiException {
        read();
        if (root != null) {
            root.onParts(parts);
            root.onComplete(context);
        }
    }

    /**
     * Passes a record on: to the context's row handler, else as an output row.
     */
    protected void emit(DataItem item) throws ApiException {
        Object handler = context.getObject("rowhandler");
        if (handler instanceof RowHandler) {
            ((RowHandler) handler).processRow(item);
        } else {
            context.getOutput().setValues(item.getValueMap());
            if (root == null)
                context.commitRow();
        }
    }

    private void read() throws ApiException {
        if (read || text.length() == 0)
            return;
        read = true;
        try (JsonParser parser = FACTORY.createParser(text.toString())) {
            if (parser.nextToken() != null)
                walk(parser, "/json");
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    private void walk(JsonParser parser, String path) throws IOException, ApiException {
        JsonToken token = parser.currentToken();
        if (token == JsonToken.START_OBJECT && matches(repeatPaths, path)) {
            DataItem item = new DataItem();
            List<DataItem> subs = new ArrayList<DataItem>();
            readObject(parser, item, path, "", subs);
            if (subs.isEmpty())
                add(item);
            for (DataItem sub : subs)
                add(item.merge(sub));
        } else if (token == JsonToken.START_OBJECT) {
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                parser.nextToken();
                walk(parser, path + "/" + name);
            }
        } else if (token == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY)
                walk(parser, path);
        } else if (root != null && token != JsonToken.VALUE_NULL) {
            parts.add(new ResponsePart(path.substring(path.lastIndexOf('/') + 1), path, parser.getText()));
        }
    }

    private void add(DataItem item) throws ApiException {
        records.add(item);
        emit(item);
    }

    private void readObject(JsonParser parser, DataItem item, String path, String prefix, List<DataItem> subs) throws IOException {
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            JsonToken token = parser.nextToken();
            String childPath = path + "/" + name;
            String key = prefix + name;
            if (matches(ignoredPaths, childPath)) {
                parser.skipChildren();
                continue;
            }
            Object aggregate = aggregates.get(ConnectorUtils.normalize(childPath));
            if (root != null && token.isScalarValue() && token != JsonToken.VALUE_NULL)
                parts.add(new ResponsePart(name, childPath, parser.getText()));
            if (aggregate != null) {
                item.setValue((String) aggregate, raw(parser));
            } else if (token == JsonToken.START_OBJECT && flatten) {
                readObject(parser, item, childPath, key + separator, subs);
            } else if (token == JsonToken.START_ARRAY) {
                readArray(parser, item, childPath, key, subs);
            } else if (token == JsonToken.START_OBJECT) {
                item.setValue(key, raw(parser));
            } else if (token != JsonToken.VALUE_NULL && (includeEmpty || !parser.getText().isEmpty()) && item.getValueMap().get(key) == null) {
                item.setValue(key, parser.getText());
            }
        }
    }

    private void readArray(JsonParser parser, DataItem item, String path, String key, List<DataItem> subs) throws IOException {
        List<String> scalars = new ArrayList<String>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            JsonToken token = parser.currentToken();
            if (token == JsonToken.START_OBJECT && subs != null && matches((String[]) subRepeats.toArray(new String[0]), path)) {
                DataItem sub = new DataItem();
                readObject(parser, sub, path, key + separator, null);
                subs.add(sub);
            } else if (token == JsonToken.START_OBJECT) {
                readObject(parser, item, path, key + separator, subs);
            } else if (token == JsonToken.START_ARRAY) {
                parser.skipChildren();
            } else if (token != JsonToken.VALUE_NULL) {
                scalars.add(parser.getText());
                if (root != null)
                    parts.add(new ResponsePart(path.substring(path.lastIndexOf('/') + 1), path, parser.getText()));
            }
        }
        if (!scalars.isEmpty()) {
            item.setArray(key, scalars.toArray(new String[0]));
            if (item.getValueMap().get(key) == null)
                item.setValue(key, String.join(", ", scalars));
        }
    }

    private static String raw(JsonParser parser) throws IOException {
        StringWriter out = new StringWriter();
        try (JsonGenerator generator = FACTORY.createGenerator(out)) {
            generator.copyCurrentStructure(parser);
        }
        return out.toString();
    }

    // paths compare ignoring case and a trailing "/"
    private static boolean matches(String[] paths, String path) {
        for (String candidate : paths) {
            if (candidate != null && ConnectorUtils.equalsIgnoreCase(candidate.endsWith("/") ? candidate.substring(0, candidate.length() - 1) : candidate, path))
                return true;
        }
        return false;
    }
}
