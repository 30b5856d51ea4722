package LanneLin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host query engine's object factory: the data objects it knows are named lists
 * of rows held in memory (define), and the cursor it opens on one moves over its rows.
 */
public class ObjectFactory {

    private final Map<String, DataObjectDefinition> definitions = new HashMap<String, DataObjectDefinition>();
    private final Map<DataObjectDefinition, List<ResultNode>> rows = new HashMap<DataObjectDefinition, List<ResultNode>>();

    public void define(String name, List<ResultNode> rows) {
        DataObjectDefinition definition = new DataObjectDefinition();
        definitions.put(name, definition);
        this.rows.put(definition, rows);
    }

    /** The named object's definition; null when none is defined. */
    public DataObjectDefinition getDefinition(String name) {
        return definitions.get(name);
    }

    /** A cursor over the object's rows; the parameters and data source go to the engine, unused here. */
    public Cursor openCursor(ExecutionContext context, DataObjectDefinition definition, Hashtable parameters, QueryDataSource source) {
        return new Cursor(rows.get(definition));
    }
}
