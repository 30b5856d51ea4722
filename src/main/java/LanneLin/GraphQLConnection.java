package LanneLin;

import java.util.List;

/**
 * A connection that queries the GraphQL API.
 */
public class GraphQLConnection extends BaseConnection {

    private final DataAdapter tempTables = new DataAdapter();

    public GraphQLConnection(String name) {
        super(name);
    }

    @Override
    public String getDefaultSettings() {
        return "GraphQL-2023-07";
    }

    public String getCatalog() {
        return getProperty("Catalog");
    }

    public String getSchema() {
        return getProperty("Schema");
    }

    /** The columns of the table of that name in the connection's metadata. */
    public List<ColumnInfo> getColumns(String catalog, String schema, String table) throws ApiException {
        return GraphQLHelper.getTableInfo(this, table).getColumns();
    }

    /** The temporary tables the host fills for this connection. */
    public DataAdapter getTempTables() {
        return tempTables;
    }

    public DataAdapter getDataAdapter() {
        return getTempTables();
    }

    /** Converts values to SQL types with the connection's formats (no column of its own). */
    public ValueConverter getValueConverter() throws ApiException {
        return TypedValueConverter.create(this, null);
    }

    public boolean isEnabled(Setting setting) {
        return getFlag(setting, false);
    }
}
