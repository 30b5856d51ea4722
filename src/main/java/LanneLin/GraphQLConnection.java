package LanneLin;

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

    /** The temporary tables the host fills for this connection. */
    public DataAdapter getTempTables() {
        return tempTables;
    }

    public DataAdapter getDataAdapter() {
        return getTempTables();
    }

    public boolean isEnabled(Setting setting) {
        return getFlag(setting, false);
    }
}
