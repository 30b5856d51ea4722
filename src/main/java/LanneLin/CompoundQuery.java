/*
 * Holds two queries and the set operator between them. The children are left then right. The
 * source table is taken from the left side, which reaches the leftmost query of a chain.
 */
package LanneLin;

import java.util.List;

/**
 * Two queries combined by UNION, UNION ALL, INTERSECT or EXCEPT; a longer chain nests on the left.
 */
public class CompoundQuery extends QueryExpression {
    private final QueryExpression left;
    private final String operator;
    private final QueryExpression right;

    CompoundQuery(QueryExpression left, String operator, QueryExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public QueryExpression getLeft() {
        return left;
    }

    public QueryExpression getRight() {
        return right;
    }

    @Override
    public List<SqlNode> getChildren() {
        return List.of(left, right);
    }

    @Override
    public NodeList<SqlNode> getGroupBy() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public TableName getSourceTable() {
        return left.getSourceTable();
    }

    @Override
    public String toString() {
        // Neither side is wrapped in parentheses.
        return left + " " + operator + " " + right;
    }
}
