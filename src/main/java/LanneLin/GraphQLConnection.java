package LanneLin;

/**
 * A connection that queries the GraphQL API.
 */
public class GraphQLConnection extends BaseConnection {

    public GraphQLConnection(String name) {
        super(name);
    }

    public boolean isEnabled(Setting setting) {
        return getFlag(setting, false);
    }
}
