package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Named parameter values over a set of defaults: a name this set lacks is read from the defaults.
 */
public class ParameterSet {

    private final ParameterSet defaults;
    private final Hashtable<String, Object> values;

    public ParameterSet(ParameterSet defaults, Hashtable<String, Object> values) {
        this.defaults = defaults;
        this.values = values;
    }

    public List<String> getKeys() {
        List<String> keys = defaults == null ? new ArrayList<String>() : defaults.getKeys();
        for (String key : values.keySet()) {
            if (!keys.contains(key))
                keys.add(key);
        }
        return keys;
    }

    public Object getValue(String key) {
        return values.containsKey(key) || defaults == null ? values.get(key) : defaults.getValue(key);
    }
}
