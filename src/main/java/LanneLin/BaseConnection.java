package LanneLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * A connector connection: its name, its settings (names ignore case) with typed getters, and the
 * session values kept while it is open. The host creates it and puts the connection string's
 * settings.
 */
public class BaseConnection implements ConnectionProperties, ProviderContext {

    private final String name;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final StateStore session = new StateStore();
    private boolean open = true;
    private Logger logger;
    private final Map<String, TableInfo> tables = new TreeMap<String, TableInfo>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ProcedureInfo> procedures = new TreeMap<String, ProcedureInfo>(String.CASE_INSENSITIVE_ORDER);

    public BaseConnection(String name) {
        this.name = name;
    }

    public void put(String name, String value) {
        settings.put(name, value);
    }

    /** The setting; an unset Schema reads as the connection's default (getDefaultSettings). */
    @Override
    public String getProperty(String name) {
        String value = settings.get(name);
        return value == null && name.equalsIgnoreCase("Schema") && !getDefaultSettings().isEmpty() ? getDefaultSettings() : value;
    }

    public String getSetting(String name) {
        return getProperty(name);
    }

    public String getString(String name) {
        return getProperty(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return ConnectorUtils.toBoolean(getProperty(name), defaultValue);
    }

    public int getInt(String name, int defaultValue) throws ApiException {
        return ConnectorUtils.toInt(getProperty(name), defaultValue);
    }

    public int getInt(Setting setting, int defaultValue) throws ApiException {
        return ConnectorUtils.toInt(getProperty(setting.name()), defaultValue);
    }

    public boolean getFlag(Setting setting, boolean defaultValue) {
        return getBoolean(setting.name(), defaultValue);
    }

    public boolean getBooleanProperty(Setting setting, boolean defaultValue) {
        return getFlag(setting, defaultValue);
    }

    public String getName() {
        return name;
    }

    /** The host's log for this connection, or null. */
    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /** A log the host keeps: messages with a level (higher is more detailed) and a source. */
    public interface Logger {
        void log(int level, String source, String message);
    }

    /** The tables of the schema the host hands in, by name. */
    public Map<String, TableInfo> getTables() {
        return tables;
    }

    /** The stored procedures of the schema the host hands in, by name. */
    public Map<String, ProcedureInfo> getProcedures() {
        return procedures;
    }

    @Override
    public Map<String, Object> getSession() {
        return session;
    }

    /**
     * The session values, as a store.
     */
    public StateStore getStore() {
        return session;
    }

    /**
     * The Schema setting a connection uses when it sets none; "" for none.
     */
    public String getDefaultSettings() {
        return "";
    }

    public String[] getSettingNames() {
        return settings.keySet().toArray(new String[0]);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }
}
