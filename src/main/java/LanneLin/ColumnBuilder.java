package LanneLin;

/**
 * Builds a select item from another: a deep copy of its expression under a new alias.
 */
final class ColumnBuilder {
    private SqlExpression column;
    private String alias;

    ColumnBuilder column(SqlExpression column) {
        this.column = column;
        return this;
    }

    ColumnBuilder alias(String alias) {
        this.alias = alias;
        return this;
    }

    /** The copy; with no alias it is the bare expression, which fits where an expression stands. */
    SqlNode build() {
        ValueExpression copy = (ValueExpression) column.getExpression().copy();
        return alias == null ? copy : new SqlExpression(copy, alias);
    }
}
