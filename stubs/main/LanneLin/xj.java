package LanneLin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shared base of the component engines (a whole engine family that is not
 * rebuilt here). It keeps the settings its subclasses' setters store, by property name ignoring
 * case, and answers config: "Name=Value" stores the value and returns "", "Name" returns it (""
 * when unset), and null is refused. a(int) stores the Level.
 */
class xj {
    private final Map<String, String> settings = new HashMap<>();

    xj(Object events, Object owner) {
    }

    protected void put(String name, Object value) {
        settings.put(name.toLowerCase(), value instanceof byte[] ? ByteStrings.toText((byte[]) value) : String.valueOf(value));
    }

    public String config(String line) throws ComponentException {
        if (line == null)
            throw new ComponentException("The configuration string can't be null.");
        int eq = line.indexOf('=');
        if (eq < 0)
            return settings.getOrDefault(line.trim().toLowerCase(), "");
        put(line.substring(0, eq).trim(), line.substring(eq + 1));
        return "";
    }

    public void a(int level) throws ComponentException {
        put("Level", level);
    }
}
