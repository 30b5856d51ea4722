package LanneLin;

/**
 * An ORDER BY item: expression [COLLATE c] [DESC] [NULLS FIRST|LAST]. ASC is not printed.
 */
public class OrderByItem extends SqlNode {
    private final SqlNode expression;
    private final SortDirection direction;
    private final NullOrder nullOrder;
    private final String collation;

    public OrderByItem(SqlNode expression, SortDirection direction, NullOrder nullOrder, String collation) {
        this.expression = expression;
        this.direction = direction;
        this.nullOrder = nullOrder;
        this.collation = collation;
    }

    public SqlNode getExpression() {
        return expression;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public NullOrder getNullOrder() {
        return nullOrder;
    }

    public String getCollation() {
        return collation;
    }

    /** The sorted column's name, null when the item sorts by another expression. */
    public String getColumnName() {
        return expression instanceof ColumnReference ? ((ColumnReference) expression).getColumnName() : null;
    }

    @Override
    public String toString() {
        return expression + (collation != null ? " COLLATE " + collation : "")
                + (direction == SortDirection.Desc ? " DESC" : "")
                + (nullOrder == NullOrder.First ? " NULLS FIRST" : nullOrder == NullOrder.Last ? " NULLS LAST" : "");
    }
}
