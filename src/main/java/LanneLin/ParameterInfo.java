/*
 * Holds one procedure or mutation parameter as fixed column fields plus a case-insensitive
 * attribute map built from name/value pairs. The constructor copies every field and folds the
 * pairs into the map, recording each distinct name once in first-seen spelling and order. Getters
 * such as getMode, getKind and getType are aliases of the direction and data-type getters, and
 * getAttribute reads the same map as getMeta.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A parameter of a stored procedure or of a mutation, with the fields of a procedure column (in
 * JDBC's order) and named attributes such as "other:argumentName" (names ignore case). Direction 1
 * is an input, 4 an output.
 */
public class ParameterInfo implements MetaElement {

    private final int typeCode;
    private final String typeName;
    private final String catalog;
    private final String schema;
    private final String procedureName;
    private final String name;
    private final int direction;
    private final int dataType;
    private final int precision;
    private final int length;
    private final int scale;
    private final boolean nullable;
    private final String remarks;
    private final String defaultValue;
    /**
     * Keys compare ignoring case, so "Other:X" and "other:x" share one entry and a later value
     * replaces an earlier one.
     */
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Distinct attribute names in first-seen order and spelling, since the sorted map alone does
     * not keep insertion order.
     */
    private final List<String> attributeNames = new ArrayList<String>();

    /**
     * @param attributes alternating attribute names and values
     */
    public ParameterInfo(int typeCode, String typeName, String catalog, String schema, String procedureName, String name,
                         int direction, int dataType, int precision, int length, int scale, boolean nullable,
                         boolean flag, String remarks, String defaultValue, ArrayList<String> attributes) {
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.catalog = catalog;
        this.schema = schema;
        this.procedureName = procedureName;
        this.name = name;
        this.direction = direction;
        this.dataType = dataType;
        this.precision = precision;
        this.length = length;
        this.scale = scale;
        this.nullable = nullable;
        this.remarks = remarks;
        this.defaultValue = defaultValue;
        // Steps through the list two at a time, and a trailing name without a value is skipped.
        // For [a, 1, A, 2, b] the map holds a=2 and the names are [a].
        for (int i = 0; i + 1 < attributes.size(); i += 2) {
            // Checked before the put, so a repeated name is listed only once.
            if (!this.attributes.containsKey(attributes.get(i)))
                attributeNames.add(attributes.get(i));
            this.attributes.put(attributes.get(i), attributes.get(i + 1));
        }
    }

    public String getName() {
        return name;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public int getDirection() {
        return direction;
    }

    public int getMode() {
        return getDirection();
    }

    public int getKind() {
        return getDirection();
    }

    /** The SQL type (java.sql.Types). */
    public int getDataType() {
        return dataType;
    }

    public int getType() {
        return getDataType();
    }

    public int getPrecision() {
        return precision;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * True exactly when the parameter is not nullable.
     */
    public boolean isRequired() {
        return !nullable;
    }

    public String getRemarks() {
        return remarks;
    }

    /** The default value text. */
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getMeta(String name) {
        return attributes.get(name);
    }

    public String getAttribute(String name) {
        return getMeta(name);
    }

    public List<String> getAttributeNames() {
        // Returns the internal list, so callers see it and can change it directly.
        return attributeNames;
    }
}
