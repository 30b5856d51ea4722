package LanneLin;

/**
 * A connection that queries the GraphQL API.
 */
public class GraphQLConnection extends BaseConnection {

    public GraphQLConnection(String name) {
        super(name);
    }

    @Override
    public String getDefaultSettings() {
        return "GraphQL-2023-07";
    }

    public boolean isEnabled(Setting setting) {
        return getFlag(setting, false);
    }
}
