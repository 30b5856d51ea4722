package LanneLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * A stored procedure of the connection's metadata: its name, named attributes such as
 * "other:mutationName" (names ignore case) and its parameters.
 */
public class ProcedureInfo implements MetaElement {

    private final String name;
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final ParameterList parameters = new ParameterList();

    public ProcedureInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getMeta(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public ParameterList getParameters() {
        return parameters;
    }
}
