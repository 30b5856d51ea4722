/*
 * Holds an AND or OR node of the SQL condition tree, with getters for both sides and the operator,
 * and in-place child replacement. Its precedence sits below arithmetic's 4 and 5, so arithmetic
 * operands rank above the logical join.
 */
package LanneLin;

import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryExpression extends ValueExpression {
    private ValueExpression left;
    private final LogicalOperator operator;
    private ValueExpression right;

    public BinaryExpression(ValueExpression left, LogicalOperator operator, ValueExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ValueExpression getLeft() {
        return left;
    }

    public ValueExpression getRight() {
        return right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    @Override
    public List<SqlNode> getChildren() {
        return List.of(left, right);
    }

    @Override
    public void replaceChild(SqlNode child, SqlNode replacement) {
        // replace is applied to both sides, so the replacement lands wherever the child stands.
        left = replace(left, child, replacement);
        right = replace(right, child, replacement);
    }

    @Override
    int precedence() {
        // Any operator other than Or ranks at 2, above Or's 1.
        return operator == LogicalOperator.Or ? 1 : 2;
    }

    @Override
    public String toString() {
        // The operator's enum name is upper-cased, so Or prints as OR; operand gets false for the
        // left side and true for the right.
        return operand(left, false) + " " + operator.name().toUpperCase() + " " + operand(right, true);
    }
}
