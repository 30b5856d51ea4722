package LanneLin;

/**
 * An item of a select list (expression AS alias) or of a SET / VALUES list (column = value).
 */
public class SqlExpression extends SqlNode {
    private final ValueExpression expression;
    private final String alias;
    private final ColumnReference column;

    /** A select item; alias may be null. */
    public SqlExpression(ValueExpression expression, String alias) {
        this(expression, alias, null);
    }

    /** An assignment of value to column. */
    SqlExpression(ColumnReference column, ValueExpression value) {
        this(value, null, column);
    }

    private SqlExpression(ValueExpression expression, String alias, ColumnReference column) {
        this.expression = expression;
        this.alias = alias;
        this.column = column;
    }

    public ValueExpression getExpression() {
        return expression;
    }

    public ValueExpression getValueExpression() {
        return getExpression();
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public String getAlias() {
        return alias;
    }

    /** The alias, else the column name. */
    public String getIdentifier() {
        return hasAlias() ? alias : getColumnName();
    }

    /** The assigned column, else the name of the expression: its column or function name. */
    public String getName() {
        return column != null ? column.getColumnName() : expression == null ? null : expression.getName();
    }

    /** The assigned column, else the column the item selects; null for other expressions. */
    public String getColumnName() {
        if (column != null)
            return column.getColumnName();
        return expression instanceof ColumnReference ? ((ColumnReference) expression).getColumnName() : null;
    }

    public String getColumn() {
        return getColumnName();
    }

    /** The selected column; for another item a column named by the item, with a literal's value as constantValue. */
    public ColumnReference getColumnReference() {
        if (expression instanceof ColumnReference)
            return (ColumnReference) expression;
        ColumnReference ref = new ColumnReference(getIdentifier());
        if (expression instanceof TypedValue)
            ref.constantValue = ((TypedValue) expression).getText();
        return ref;
    }

    @Override
    public String toString() {
        if (column != null)
            return column + " = " + expression;
        return expression + (hasAlias() ? " AS " + quote(alias) : "");
    }
}
