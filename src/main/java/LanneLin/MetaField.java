package LanneLin;

/**
 * A metafield of a shop resource. As a definition: the column name it gets, its type, description,
 * key and namespace. As a value a statement sets on a record: the SET item, the metafield's id when
 * the record has it already, its type and the type name its value is written by. Two metafields
 * are equal when their keys and namespaces are, ignoring case.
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

    private SqlExpression column;
    private String id;
    private String typeForJson;

    public MetaField(String key, String namespace) {
        this(null, null, null, key, namespace);
    }

    public MetaField(SqlExpression column, String id, String key, String namespace, String type, String typeForJson) {
        this(null, type, null, key, namespace);
        this.column = column;
        this.id = id;
        this.typeForJson = typeForJson;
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

    public String getId() {
        return id;
    }

    /** The literal the statement assigns, or null. */
    public String getValue() {
        return column != null && column.getExpression() instanceof TypedValue ? ((TypedValue) column.getExpression()).getText() : null;
    }

    /** Numbers (integer, number_*, decimal) as numbers, booleans as booleans, json as raw JSON, others as text. */
    public JsonValueType getJsonType() {
        return ConnectorUtils.equalsIgnoreCase(typeForJson, "json") ? JsonValueType.RAW : GraphQLHelper.toJsonType(typeForJson, JsonValueType.STRING);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MetaField && ConnectorUtils.equalsIgnoreCase(key, ((MetaField) other).key)
                && ConnectorUtils.equalsIgnoreCase(namespace, ((MetaField) other).namespace);
    }
}
