package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): one attribute of a parsed tag.
 */
public class TemplateAttribute {
    private final String name;
    private final String value;

    public TemplateAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
