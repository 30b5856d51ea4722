package LanneLin;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the reply to a MutationRequest: every value goes to the request's error paths, and each
 * record at its data path becomes an output row of the bound columns. With no bindings, the
 * record's values are left in the output record for a result parser to read.
 */
public class ResponseParser extends JsonStreamReader {

    private MutationRequest request;

    public ResponseParser() {
        super(null);
    }

    void bind(MutationRequest request) {
        this.request = request;
        setRootPath(request.getDataPath());
        setRoot(request.getErrorPaths());
    }

    @Override
    protected void emit(DataItem item) throws ApiException {
        OutputWriter output = request.getContext().getOutput();
        if (request.getBindings().isEmpty()) {
            output.setValues(item.getValueMap());
            return;
        }
        output.setValues(new HashMap());
        String dataPath = request.getDataPath();
        for (Map.Entry<String, String> binding : request.getBindings().entrySet()) {
            String path = binding.getKey();
            if (path.length() > dataPath.length() && path.regionMatches(true, 0, dataPath, 0, dataPath.length())) {
                String value = item.getValue(path.substring(dataPath.length() + 1).replace('/', '.'));
                if (value != null)
                    output.set(binding.getValue(), value);
            }
        }
        request.getContext().commitRow();
    }
}
