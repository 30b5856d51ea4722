package LanneLin;

/**
 * A column, with the table (name or alias) it is qualified by. A constant column of a result
 * carries its value in constantValue.
 */
public class ColumnReference extends ValueExpression {
    public String name;
    public String constantValue;
    private final TableName table;

    public ColumnReference(String name) {
        this(null, name);
    }

    ColumnReference(TableName table, String name) {
        this.table = table;
        this.name = name;
    }

    /** The qualifying table; an empty one when the column is not qualified. */
    public TableName getTable() {
        return table != null ? table : new TableName(null, null, null);
    }

    public String getColumnName() {
        return name;
    }

    public String getIdentifier() {
        return getColumnName();
    }

    @Override
    public String getName() {
        return getColumnName();
    }

    @Override
    public String toString() {
        return (table != null ? table.getQualifiedName() + "." : "") + quote(name);
    }
}
