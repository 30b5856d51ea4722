package LanneLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table's description: catalog, schema and name, named attributes (names ignore case), such
 * as "other:insertMutationName", and its columns.
 */
public class TableInfo {

    private final String catalog;
    private final String schema;
    private final String name;
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    public TableInfo(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The API resource the table reads ("other:resourceName"), else its name.
     */
    public String getResourceName() {
        return ConnectorUtils.coalesce(getProperty("other:resourceName"), name);
    }

    public String getProperty(String name) {
        return attributes.get(name);
    }

    public String getAttribute(String name) {
        return getProperty(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * What the names of the columns added to the table begin with ("namePrefix"), or null.
     */
    public String getNamePrefix() {
        return getProperty("namePrefix");
    }

    /**
     * What the labels of the columns added to the table end with ("labelSuffix"), or null.
     */
    public String getLabelSuffix() {
        return getProperty("labelSuffix");
    }

    /**
     * The column of that name, ignoring case, or null.
     */
    public ColumnInfo getColumn(String name) {
        for (ColumnInfo column : columns) {
            if (ConnectorUtils.equalsIgnoreCase(column.getName(), name))
                return column;
        }
        return null;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }
}
