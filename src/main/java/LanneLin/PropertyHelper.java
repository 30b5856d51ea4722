package LanneLin;

import java.util.Hashtable;

/**
 * Writes named values into property tables.
 */
class PropertyHelper {
    private PropertyHelper() {
    }

    /** Puts the value under the name; a null value removes the name. */
    static void setProperty(Hashtable table, String name, String value) {
        if (value == null) {
            table.remove(name);
        } else {
            table.put(name, value);
        }
    }
}
