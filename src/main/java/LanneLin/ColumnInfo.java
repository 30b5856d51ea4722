/*
 * Describes one table column. Its SQL type code and type name are fixed at construction, and
 * everything else lives in a case-insensitive attribute map. Typed getters read that map: numbers
 * go through ConnectorUtils.toInt with 0 for missing or unparsable text, and flags go through
 * toBoolean with a per-flag default. Setting an attribute to null removes it, so getters fall back
 * to their defaults. The name and label can still be extended after construction.
 */
package LanneLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table: its name, SQL type and named attributes (names ignore case), such as
 * "other:internalName", "key", "readonly" and "nullable".
 */
public class ColumnInfo implements MetaElement {

    private String name;
    private final int sqlType;
    private final String dataTypeName;
    /**
     * With CASE_INSENSITIVE_ORDER, "Length" and "length" name the same entry.
     */
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ColumnInfo(String name, int sqlType, int length) {
        this.name = name;
        this.sqlType = sqlType;
        this.dataTypeName = DataTypes.getTypeName(sqlType);
        // The length is kept as text; getSize and getLength parse it back.
        setAttribute("length", String.valueOf(length));
    }

    /**
     * A column typed by name, e.g. "number_integer"; value is not kept (its callers pass null).
     */
    public ColumnInfo(String name, String type, String value, String label, String description) {
        this.name = name;
        // The code comes from the type name, while the name itself is kept exactly as given.
        this.sqlType = DataTypes.getTypeCode(type);
        this.dataTypeName = type;
        setAttribute("label", label);
        setAttribute("description", description);
    }

    /** A copy of column, with attributes of its own. */
    public ColumnInfo(ColumnInfo column) {
        this.name = column.name;
        this.sqlType = column.sqlType;
        this.dataTypeName = column.dataTypeName;
        // The entries go into this object's own map, so later setAttribute calls on the copy leave
        // the source column unchanged.
        attributes.putAll(column.attributes);
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public String getProperty(String name) {
        return getAttribute(name);
    }

    @Override
    public String getMeta(String name) {
        return getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        // A null label or description passed to a constructor therefore leaves no entry at all.
        if (value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * The column's path in the reply ("other:relativePath").
     */
    public String getPath() {
        return getAttribute("other:relativePath");
    }

    public int getType() {
        return sqlType;
    }

    public int getDataType() {
        return sqlType;
    }

    public int getTypeCode() {
        return sqlType;
    }

    /** The column's length (attribute "length"); -1 when it has none. */
    public int getSize() {
        String length = getAttribute("length");
        // Unlike getLength, a missing length gives -1 here, and non-numeric text throws
        // NumberFormatException instead of giving 0.
        return length == null ? -1 : Integer.parseInt(length);
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getCatalog() {
        return getAttribute("catalog");
    }

    public String getSchema() {
        return getAttribute("schema");
    }

    public int getPrecision() {
        return number("precision");
    }

    public int getLength() {
        return number("length");
    }

    public int getScale() {
        return number("scale");
    }

    public String getRemarks() {
        return getAttribute("description");
    }

    public String getDefaultValue() {
        return getAttribute("default");
    }

    private int number(String attribute) {
        try {
            // toInt throws ApiException for non-numeric text, so a precision of "abc" gives 0
            // here.
            return ConnectorUtils.toInt(getAttribute(attribute), 0);
        } catch (ApiException e) {
            return 0;
        }
    }

    public boolean isKey() {
        return ConnectorUtils.toBoolean(getAttribute("key"), false);
    }

    public boolean isReadOnly() {
        return ConnectorUtils.toBoolean(getAttribute("readonly"), false);
    }

    public boolean isNullable() {
        // A missing or empty attribute counts as nullable, while key and readonly default to
        // false. Any other text than "true" (trimmed, any case) gives false.
        return ConnectorUtils.toBoolean(getAttribute("nullable"), true);
    }

    public void setNamePrefix(String prefix) {
        // A null or empty prefix leaves the name as it is; prefix "t_" on "id" gives "t_id".
        if (!ConnectorUtils.isEmpty(prefix))
            name = prefix + name;
    }

    public void setLabelSuffix(String suffix) {
        if (!ConnectorUtils.isEmpty(suffix))
            setAttribute("label", ConnectorUtils.coalesce(getAttribute("label"), "") + suffix);
    }
}
