package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records under one root path of a JSON reply and hands each to its handlers.
 */
public class JsonStreamReader extends JsonResultReader {

    private final List<RowHandler> handlers = new ArrayList<RowHandler>();
    private ParseOptions options = ParseOptions.DEFAULT;

    public JsonStreamReader(ExecutionContext context) {
        super(context);
    }

    public void setRootPath(String path) {
        configure(null, new String[]{path}, true);
    }

    public void setOptions(ParseOptions options) {
        this.options = options;
    }

    public void addHandler(RowHandler handler) {
        handlers.add(handler);
    }

    @Override
    protected void emit(DataItem item) throws ApiException {
        for (RowHandler handler : handlers)
            handler.processRow(item);
    }
}
