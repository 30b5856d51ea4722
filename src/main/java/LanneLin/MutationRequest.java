package LanneLin;

import java.util.Hashtable;

/**
 * A GraphQL request of an operation: the context it runs in, the path of the reply where its
 * result records are (the data path), the column each value there goes to (bindings: reply path
 * to column) and the paths of the reply's errors.
 */
public class MutationRequest {

    private final ExecutionContext query;
    private Hashtable<String, String> bindings = new Hashtable<String, String>();
    private ErrorPaths context;
    private String dataPath = "/json";

    public MutationRequest(ExecutionContext query) {
        this.query = query;
    }

    public ExecutionContext getQuery() {
        return query;
    }

    public void setBindings(Hashtable bindings) {
        this.bindings = bindings;
    }

    public Hashtable<String, String> getBindings() {
        return bindings;
    }

    public void setContext(ErrorPaths context) {
        this.context = context;
    }

    public ErrorPaths getContext() {
        return context;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDataPath() {
        return dataPath;
    }
}
