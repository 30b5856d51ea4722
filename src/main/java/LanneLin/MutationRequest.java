package LanneLin;

import java.util.Hashtable;

/**
 * A GraphQL request of an operation: the context it runs in, the path of the reply where its
 * result records are (the data path), the column each value there goes to (bindings: reply path
 * to column) and the paths of the reply's errors.
 */
public class MutationRequest {

    private final ExecutionContext context;
    private Hashtable<String, String> bindings = new Hashtable<String, String>();
    private ErrorPaths errorPaths;
    private String dataPath = "/json";

    public MutationRequest(ExecutionContext context) {
        this.context = context;
    }

    public ExecutionContext getContext() {
        return context;
    }

    public void setBindings(Hashtable bindings) {
        this.bindings = bindings;
    }

    public Hashtable<String, String> getBindings() {
        return bindings;
    }

    public void setErrorPaths(ErrorPaths errorPaths) {
        this.errorPaths = errorPaths;
    }

    public ErrorPaths getErrorPaths() {
        return errorPaths;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDataPath() {
        return dataPath;
    }
}
