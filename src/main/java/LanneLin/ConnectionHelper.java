package LanneLin;

import java.util.Map;

/**
 * The connection-side pieces of a request: the request options of the context, and the values
 * stored for a connection (a null value removes one).
 */
public class ConnectionHelper {

    private ConnectionHelper() {
    }

    /** The context's settings, such as "timeout" (seconds). */
    public static DataRecord getRequestOptions(ExecutionContext context) {
        return context.getSettings();
    }

    /** The store of the context's connection. */
    public static StateStore getStore(ExecutionContext context) {
        return ((BaseConnection) context.getObject("connection")).getStore();
    }

    public static Object getStoredValue(Map<String, Object> store, String key) {
        return store.get(key);
    }

    public static Object find(Map<String, Object> store, String key) {
        return getStoredValue(store, key);
    }

    public static void setStoredValue(Map<String, Object> store, String key, Object value) {
        if (value == null)
            store.remove(key);
        else
            store.put(key, value);
    }

    /** Names the connection a request is made for. */
    public static void attachConnection(DataRecord request, BaseConnection connection) {
        request.set("connection", connection.getName());
    }
}
