/*
 * Builds the column list of a table schema by loading the base columns, optionally appending
 * meta-field columns, and then finishing the list. Each meta field becomes a column tagged with
 * its key, namespace and type and given the table's name prefix and label suffix. It also maps two
 * table names to internal schema files and reports no schema name.
 */
package LanneLin;

import java.util.Hashtable;
import java.util.List;

public class SchemaBuilder extends SchemaBase {

    @Override
    public void buildColumns() throws ApiException {
        loadColumns();
        if (includeMetaFields) {
            addMetaFields();
        }
        finishColumns();
    }
    
    @Override
    public void addMetaFields() throws ApiException {
        // names of the columns that already exist
        Hashtable hkeys = new Hashtable();
        
        // Normalized names of existing columns are passed to getMetaFields so it can tell which
        // names are already taken.
        for (ColumnInfo col : columns) {
            hkeys.put(ConnectorUtils.normalize(col.getName()), true);
        }
        
        List meta = getMetaFields(connection, tableName, hkeys);
        
        String namePrefix = tableInfo.getNamePrefix();
        String labelSuffix = tableInfo.getLabelSuffix();
        
        for (MetaField property : (List<MetaField>) meta) {
            ColumnInfo col = new ColumnInfo(property.getName(), property.getType(), null, "", property.getDescription());
            
            // These attributes mark the column as a meta field and keep the values needed to trace
            // it back to its source field.
            col.setAttribute("other:isMetaField", "true");
            col.setAttribute("other:key", property.getKey());
            col.setAttribute("other:namespace", property.getNamespace());
            col.setAttribute("other:type", property.getType());
            col.setNamePrefix(namePrefix);
            col.setLabelSuffix(labelSuffix);
            
            columns.add(col);
        }
    }
    
    @Override
    public Hashtable getInternalSchemas() {
        Hashtable schema = new Hashtable();
        
        // Keys are lower-case table names; values are schema file names.
        schema.put("products", "ProductsInternal.rsd");
        schema.put("productvariants", "ProductVariantsInternal.rsd");
        
        return schema;
    }
    
    @Override
    public void setConnection(BaseConnection conn) throws ApiException {
        super.setConnection(conn);
    }
    
    @Override
    public String getSchemaName() {
        // Returns null rather than a name.
        return null;
    }
}
