package LanneLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The schemas a connector offers, each with its settings, registered on first use; the schema a
 * connection uses (getSchemaName) picks one.
 */
public abstract class SchemaConfigBase {

    private final Map<String, SchemaSettings> schemas = new LinkedHashMap<String, SchemaSettings>();
    private BaseConnection connection;

    public abstract void registerSchemas();

    /** The name of the connection's schema. */
    protected abstract String getSchemaName();

    protected void addSchema(String name, SchemaSettings settings) {
        schemas.put(name, settings);
    }

    protected BaseConnection getConnectionProperties() {
        return connection;
    }

    /** The schemas by name, in the order registered. */
    public Map<String, SchemaSettings> getSchemas() {
        if (schemas.isEmpty())
            registerSchemas();
        return schemas;
    }

    /** The settings of the schema the connection uses. */
    public SchemaSettings getSettings(BaseConnection connection) throws ApiException {
        this.connection = connection;
        SchemaSettings settings = getSchemas().get(getSchemaName());
        if (settings == null)
            throw new ApiException("500", "The schema '" + getSchemaName() + "' is not one of " + ConnectorUtils.join(", ", new ArrayList<String>(schemas.keySet())) + ".");
        return settings;
    }
}
