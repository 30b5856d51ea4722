package LanneLin;

/**
 * Values kept per connection between requests, such as the API call count "CurrentLimit".
 */
public class ConnectionVariables {

    private ConnectionVariables() {
    }

    public static Object get(ExecutionContext context, String name) {
        return ConnectionHelper.getStore(context).get("var:" + name);
    }

    public static void put(ExecutionContext context, String name, Object value) {
        ConnectionHelper.setStoredValue(ConnectionHelper.getStore(context), "var:" + name, value);
    }
}
