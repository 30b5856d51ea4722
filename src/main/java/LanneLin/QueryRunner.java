package LanneLin;

import java.util.Map;

/**
 * Runs SQL on a connection through the host program's query engine: the text is parsed with
 * SqlParser and handed to the engine that the host installs with setEngine.
 */
public class QueryRunner {

    /** The host's query engine. */
    public interface Engine {
        DataRecord[] execute(ParsedQuery query, BaseConnection connection) throws ApiException;
    }

    private static Engine engine;

    private QueryRunner() {
    }

    public static void setEngine(Engine hostEngine) {
        engine = hostEngine;
    }

    public static DataRecord[] queryRows(String sql, BaseConnection connection) throws ApiException {
        if (engine == null)
            throw new ApiException("500", "No query engine is installed to run: " + sql);
        return engine.execute(SqlParser.parse(sql), connection);
    }

    public static Object loadObject(Map<String, Object> store, String key) {
        return ConnectionHelper.getStoredValue(store, key);
    }

    public static DataRecord[] execute(String sql, BaseConnection connection) throws ApiException {
        return queryRows(sql, connection);
    }
}
