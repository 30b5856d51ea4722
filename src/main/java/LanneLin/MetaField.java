package LanneLin;

/**
 * A metafield definition of a shop resource: the column name it gets, its type, description, key
 * and namespace.
 */
public class MetaField {

    private final String name;
    private final String type;
    private final String description;
    private final String key;
    private final String namespace;

    public MetaField(String name, String type, String description, String key, String namespace) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.key = key;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getNamespace() {
        return namespace;
    }
}
