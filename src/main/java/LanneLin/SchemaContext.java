package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The schema being loaded for a connection: its objects ("connection") and the resource
 * definitions registered in it.
 */
public class SchemaContext {

    private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
    private final List<ResourceDefinition> definitions = new ArrayList<ResourceDefinition>();

    public SchemaContext(BaseConnection connection) {
        objects.put("connection", connection);
    }

    public Object getObject(String name) {
        return objects.get(name);
    }

    public List<ResourceDefinition> getDefinitions() {
        return definitions;
    }
}
