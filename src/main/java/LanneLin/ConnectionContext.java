package LanneLin;

/**
 * The SQL session of a connection: the schema it is set to (may be null or empty).
 */
public class ConnectionContext {
    private final String schema;

    public ConnectionContext(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    /** Whether a schema is set (not null, not empty). */
    public boolean hasSchema() {
        return !ConnectorUtils.isEmpty(schema);
    }
}
