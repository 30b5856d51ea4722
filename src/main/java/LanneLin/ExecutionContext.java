package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the context that the host query engine hands to an operation: map-backed inputs
 * (getParameters), request settings, named objects ("connection", "query", "pageprovider"), the
 * output record and the rows committed from it. The engine fills the inputs and objects before
 * the call and reads the committed rows after it (getRows).
 */
public class ExecutionContext {

    private final DataRecord parameters;
    private final DataRecord settings = new DataRecord();
    private final Map<String, Object> objects = new Hashtable<String, Object>();
    private final OutputWriter output = new OutputWriter(this);
    private final List<DataRecord> rows;

    public ExecutionContext() {
        parameters = new DataRecord();
        rows = new ArrayList<DataRecord>();
    }

    /**
     * A context for one request of an operation: the request's values as inputs, the parent's
     * settings and named objects, and rows of its own, unless the request is the parent's output
     * record: then the request runs as part of the parent, into the parent's rows.
     */
    private ExecutionContext(ExecutionContext parent, DataRecord request) {
        parameters = request;
        rows = request == parent.output ? parent.rows : new ArrayList<DataRecord>();
        ConnectorUtils.copyValues(parent.settings, settings, true);
        objects.putAll(parent.objects);
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject(String name) {
        return (T) objects.get(name);
    }

    public <T> T getAttribute(String name) {
        return getObject(name);
    }

    public <T> T getProperty(String name) {
        return getObject(name);
    }

    public <T> T getParam(String name) {
        return getObject(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null)
            objects.remove(name);
        else
            objects.put(name, value);
    }

    public String getInput(String name) {
        return parameters.get(name);
    }

    public String getString(String name) {
        return getInput(name);
    }

    public String getParameter(String name) {
        return getInput(name);
    }

    public int getCount(String name) {
        return parameters.getValueCount(name);
    }

    public String getItem(String name, int index) {
        return parameters.getValue(name, index);
    }

    public String getValueAt(String name, int index) {
        return getItem(name, index);
    }

    public DataRecord getParameters() {
        return parameters;
    }

    public DataRecord getSettings() {
        return settings;
    }

    public DataRecord newRequest() {
        return new DataRecord();
    }

    /**
     * Hands a request to a handler in a context of its own, whose inputs are the values of
     * request: a request handler (ShopifyRequestHandler) sends it, an operation or query runs with
     * it. Each record the reply gives goes to callback when that is a RowHandler (as the current
     * item of this context's output, which a push commits) or a RowKeyHandler; the rows committed
     * otherwise are returned.
     */
    public DataRecord[] execute(Object handler, DataRecord request, Object callback) throws ApiException {
        ExecutionContext context = new ExecutionContext(this, request);
        if (callback instanceof RowKeyHandler) {
            context.setAttribute("rowhandler", (RowHandler) item -> {
                DataRecord row = new DataRecord();
                for (String name : item.getKeys())
                    row.set(name, item.getValue(name));
                ((RowKeyHandler) callback).configureKeys(row);
            });
        } else if (callback instanceof RowHandler) {
            context.setAttribute("rowhandler", (RowHandler) item -> {
                output.setCurrentItem(item.getValueMap());
                try {
                    ((RowHandler) callback).processRow(item);
                } finally {
                    output.setCurrentItem(null);
                }
            });
        }
        if (handler instanceof RequestEventAdapter)
            ((RequestEventAdapter) handler).executeRequest(context);
        else
            ((QueryDefinition) handler).execute(context);
        return context.getRows().toArray(new DataRecord[0]);
    }

    /**
     * Starts a bulk run with the values of request as its inputs; its rows are fetched from the
     * runner.
     */
    public BulkQueryRunner startQuery(BulkQueryRunner runner, DataRecord request) {
        runner.bind(new ExecutionContext(this, request));
        return runner;
    }

    public DataRecord[] execute(Object handler, DataRecord request) throws ApiException {
        return execute(handler, request, null);
    }

    public DataRecord[] executeQuery(Object handler, DataRecord request) throws ApiException {
        return execute(handler, request, null);
    }

    public void executeUpdate(Object handler, DataRecord request, Object callback) throws ApiException {
        execute(handler, request, callback);
    }

    /** Runs a query with the values of params as its inputs and returns its rows. */
    public DataRecord[] runQuery(QueryDefinition query, DataRecord params) throws ApiException {
        return execute(query, params, null);
    }

    /**
     * The cache of the host engine's query results for this context.
     */
    public StateStore getCacheStore() {
        StateStore cache = getObject("cachestore");
        if (cache == null)
            setAttribute("cachestore", cache = new StateStore());
        return cache;
    }

    public OutputWriter getResults() {
        return output;
    }

    public OutputWriter getOutput() {
        return output;
    }

    public OutputWriter getResponse() {
        return output;
    }

    /**
     * The row being built. It is the same object for the whole call: committing copies it.
     */
    public DataRecord getCurrentRow() {
        return output;
    }

    public void setResult(String name, String value) {
        output.set(name, value);
    }

    public void setOutput(String name, String value) {
        setResult(name, value);
    }

    public void setValue(String name, String value) {
        setResult(name, value);
    }

    /**
     * Commits a copy of the current row as an output row.
     */
    public void commitRow() {
        DataRecord row = new DataRecord();
        ConnectorUtils.copyValues(output, row, true);
        rows.add(row);
    }

    /** Commits the current row and starts an empty one. */
    public void nextRow() {
        commitRow();
        output.clear();
    }

    public void pushRow() {
        commitRow();
    }

    public void finish() {
        commitRow();
    }

    /** The committed rows, as the engine reads them. */
    public List<DataRecord> getRows() {
        return rows;
    }
}
