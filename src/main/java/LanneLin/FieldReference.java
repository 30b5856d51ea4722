package LanneLin;

/**
 * A field of another table of a query, which a planner may push into a table's query as a filter.
 */
public class FieldReference extends ColumnReference {

    public FieldReference(TableName table, String name) {
        super(table, name);
    }
}
