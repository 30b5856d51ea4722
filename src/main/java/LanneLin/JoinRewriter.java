package LanneLin;

/**
 * Helpers for moving WHERE conditions into join conditions.
 */
final class JoinRewriter {

    private JoinRewriter() {
    }

    /** Splits the top-level AND terms of where: column = column into eq, everything else into rest. */
    static void splitConditions(ValueExpression where, NodeList<Comparison> eq, NodeList<ValueExpression> rest) {
        if (where instanceof BinaryExpression && ((BinaryExpression) where).getOperator() == LogicalOperator.And) {
            splitConditions(((BinaryExpression) where).getLeft(), eq, rest);
            splitConditions(((BinaryExpression) where).getRight(), eq, rest);
        } else if (where instanceof Comparison && ((Comparison) where).getOperator() == FilterOperator.EQUAL
                && ((Comparison) where).getLeft() instanceof ColumnReference
                && ((Comparison) where).getRight() instanceof ColumnReference) {
            eq.add((Comparison) where);
        } else if (where != null) {
            rest.add(where);
        }
    }

    /** on AND predicate; a null side is left out. */
    static ValueExpression joinWithPredicate(ValueExpression on, ValueExpression predicate) {
        if (on == null || predicate == null)
            return on == null ? predicate : on;
        return new BinaryExpression(on, LogicalOperator.And, predicate);
    }

    /** The join of left and right, as one table. */
    static TableName buildJoin(TableName left, TableName right, JoinType type, boolean natural, boolean locked,
                               ValueExpression on) {
        TableName join = new TableName(null, null, null, null, left, new JoinItem(natural ? JoinType.NATURAL : type, right, on),
                null, null, false, false);
        join.locked = locked;
        return join;
    }
}
