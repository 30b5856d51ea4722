package LanneLin;

import java.util.Hashtable;

/**
 * A task that reads the rows of a data object through the host engine's object factory: open
 * starts the read, fetchRows returns the rows.
 */
public abstract class QueryTask implements RowCursor {

    protected final ExecutionContext context;
    protected final ObjectFactory provider;
    protected final Object queryDefinition;
    protected final Hashtable parameters;

    protected QueryTask(ExecutionContext context, ObjectFactory provider, Object queryDefinition, Hashtable parameters) {
        this.context = context;
        this.provider = provider;
        this.queryDefinition = queryDefinition;
        this.parameters = parameters;
    }
}
