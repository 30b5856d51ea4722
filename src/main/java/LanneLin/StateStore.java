package LanneLin;

import java.util.HashMap;

/**
 * Values kept by name between calls: a connection's session values, or the state of one query
 * between its page calls.
 */
public class StateStore extends HashMap<String, Object> {

    /**
     * Drops the value kept under key; a null key drops every value.
     */
    public void invalidate(Object key) {
        if (key == null)
            clear();
        else
            remove(key);
    }
}
