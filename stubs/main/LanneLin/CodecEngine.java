package LanneLin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the codec engine behind CodecWrapper, a whole engine that is not rebuilt here. It
 * keeps its five settings (Enabled, Input, Output, Path, Format) and answers config through
 * transform: "Name=Value" sets one and returns "", "Name" returns it. Any other name is refused.
 * It does no work of its own, so it raises no event.
 */
class CodecEngine {
    boolean initializing;
    private final Map<String, String> settings = new HashMap<>();

    CodecEngine(SheetCallback events, Object owner) {
    }

    private void put(String name, Object value) {
        settings.put(name.toLowerCase(), String.valueOf(value));
    }

    void setEnabled(boolean value) throws ComponentException { put("Enabled", value); }
    void setInput(String value) throws ComponentException { put("Input", value); }
    void setOutput(String value) throws ComponentException { put("Output", value); }
    void setPath(String value) throws ComponentException { put("Path", value); }
    void setFormat(int value) throws ComponentException { put("Format", value); }

    String transform(String config) throws ComponentException {
        int eq = config.indexOf('=');
        String name = (eq < 0 ? config : config.substring(0, eq)).trim().toLowerCase();
        if (!settings.containsKey(name))
            throw new ComponentException("Unknown setting: " + name);
        if (eq < 0)
            return settings.get(name);
        settings.put(name, config.substring(eq + 1));
        return "";
    }
}
