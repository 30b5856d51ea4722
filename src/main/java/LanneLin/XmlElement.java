package LanneLin;

import java.util.Map;

/**
 * An element of an XML tree: its name, its parent and its attributes.
 */
class XmlElement {
    private final XmlElement parent;
    private final String name;
    private final Map<String, String> attributes;

    public XmlElement(XmlElement parent, String name, Map<String, String> attributes) {
        this.parent = parent;
        this.name = name;
        this.attributes = attributes;
    }

    /** The names from the root down to this element, joined with ":". */
    public String getPath() {
        return parent == null ? name : parent.getPath() + ":" + name;
    }

    /** Puts the attribute's value into out; false when the element has no such attribute. */
    public boolean getAttribute(String name, TextBuffer out) {
        String value = attributes.get(name);
        if (value == null)
            return false;
        out.setText(value);
        return true;
    }
}
