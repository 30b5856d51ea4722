package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): the names one tag goes by, the first
 * without a prefix, the others with rsb:, api: or arc:.
 */
public class TagAliases {
    private final String[] names;

    public TagAliases(String... names) {
        this.names = names;
    }

    /** The name the element was written with, when it is one of these; else the first. */
    public String nameOf(TemplateElement element) {
        for (String name : names)
            if (name.equalsIgnoreCase(element.name))
                return name;
        return names[0];
    }

    /** Another tag with the same prefix as label: ("arc:render", "catch") gives "arc:catch". */
    public static String qualify(String label, String tag) {
        int colon = label.indexOf(':');
        return colon < 0 ? tag : label.substring(0, colon + 1) + tag;
    }
}
