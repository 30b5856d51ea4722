package LanneLin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Part of the template runtime stand-in (see ScriptContext): a named item of attributes, each
 * with one or more values, in the order they were set. Namespaces are kept as "xmlns:prefix"
 * attributes.
 */
public class ScriptItem {
    public String name;
    final Map<String, Vector> attributes = new LinkedHashMap<>();

    public ScriptItem() {
    }

    public ScriptItem(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The first value, or null when the attribute is not set. */
    public String getAttribute(String name) {
        Vector values = attributes.get(name);
        return values == null || values.isEmpty() ? null : (String) values.get(0);
    }

    /** The values, or null when the attribute is not set and create is false. */
    public Vector getAttributeValues(String name, boolean create) {
        return create ? attributes.computeIfAbsent(name, k -> new Vector()) : attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        Vector values = new Vector();
        values.add(value);
        attributes.put(name, values);
    }

    /** Replaces the values; null removes the attribute. */
    public void setAttributeValues(String name, Vector values) {
        if (values == null)
            attributes.remove(name);
        else
            attributes.put(name, values);
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    /** Removes the attributes the pattern names: a name, or a prefix ending in "*" ("*": all). */
    public void clear(String pattern) {
        String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : null;
        attributes.keySet().removeIf(k -> prefix == null ? k.equals(pattern) : k.startsWith(prefix));
    }

    /** Copies the other item's attributes in, replacing those of the same name. */
    public void merge(ScriptItem other) {
        for (Map.Entry<String, Vector> e : other.attributes.entrySet())
            attributes.put(e.getKey(), new Vector(e.getValue()));
    }

    /** As merge; without keep, the item's own attributes are removed first. */
    public void putAll(ScriptItem other, boolean keep) {
        if (!keep)
            attributes.clear();
        merge(other);
    }

    public void setNamespace(String prefix, String uri) {
        setAttribute("xmlns:" + prefix, uri);
    }

    /** A copy with the same name; deep copies the value lists too, else they are shared. */
    public static ScriptItem copy(ScriptItem item, boolean deep) {
        ScriptItem copy = new ScriptItem(item.name);
        for (Map.Entry<String, Vector> e : item.attributes.entrySet())
            copy.attributes.put(e.getKey(), deep ? new Vector(e.getValue()) : e.getValue());
        return copy;
    }
}
