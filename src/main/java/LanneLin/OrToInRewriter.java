package LanneLin;

/**
 * Rewrites, in the WHERE and HAVING of a query, an OR chain of equalities of one column with
 * literals into IN: c = 1 OR c = 2 OR c = 3 becomes c IN (1, 2, 3).
 */
final class OrToInRewriter {

    void rewrite(ParsedQuery query) throws Exception {
        SelectQuery q = query.getStatement().getSelect();
        if (q == null)
            return;
        q.setWhere(rewrite(q.getWhere()));
        q.setGroupBy(q.getGroupBy(), rewrite(q.getHaving()));
    }

    private static ValueExpression rewrite(ValueExpression e) {
        if (!(e instanceof BinaryExpression))
            return e;
        BinaryExpression b = (BinaryExpression) e;
        NodeList<ValueExpression> values = new NodeList<>();
        ColumnReference column = b.getOperator() == LogicalOperator.Or ? sameColumn(b, values) : null;
        if (column != null)
            return new Comparison(column, FilterOperator.IN, values);
        return new BinaryExpression(rewrite(b.getLeft()), b.getOperator(), rewrite(b.getRight()));
    }

    /** The column of an OR chain of column = literal terms, its literals added to values; else null. */
    private static ColumnReference sameColumn(ValueExpression e, NodeList<ValueExpression> values) {
        if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator() == LogicalOperator.Or) {
            ColumnReference left = sameColumn(((BinaryExpression) e).getLeft(), values);
            ColumnReference right = sameColumn(((BinaryExpression) e).getRight(), values);
            return left != null && right != null && left.toString().equalsIgnoreCase(right.toString()) ? left : null;
        }
        if (e instanceof Comparison && ((Comparison) e).getOperator() == FilterOperator.EQUAL
                && ((Comparison) e).getLeft() instanceof ColumnReference && ((Comparison) e).getRight() instanceof TypedValue) {
            values.add((TypedValue) ((Comparison) e).getRight());
            return (ColumnReference) ((Comparison) e).getLeft();
        }
        return null;
    }
}
