/*
 * One shared factory; connect builds a new GraphQL connection and stores each name=value part of
 * the settings string on it.
 */
package LanneLin;

/**
 * Opens connections from a connection string of "name=value;" settings.
 */
public class ConnectionFactory {

    private static final ConnectionFactory INSTANCE = new ConnectionFactory();

    public static ConnectionFactory instance() {
        return INSTANCE;
    }

    public BaseConnection connect(String name, String settings) {
        GraphQLConnection connection = new GraphQLConnection(name);
        for (String setting : ConnectorUtils.split(settings, ";")) {
            // Parts with no '=' or starting with '=' are skipped. Names are trimmed but values are
            // not, so " a = 1" gives "a" and " 1".
            int eq = setting.indexOf('=');
            if (eq > 0)
                connection.put(setting.substring(0, eq).trim(), setting.substring(eq + 1));
        }
        return connection;
    }
}
