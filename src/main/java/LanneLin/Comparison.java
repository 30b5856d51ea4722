package LanneLin;

import java.util.List;

/**
 * A predicate: left operator right. The right side of IN is a NodeList of values or a query;
 * the right side of IS and IS NOT is the NULL literal.
 */
public class Comparison extends ValueExpression {
    /** The operators' SQL, in the order of FilterOperator. */
    static final String[] SYMBOLS = {"=", "<>", "IN", "IS", "IS NOT", "<", "<=", ">", ">="};

    private ValueExpression left;
    private final FilterOperator operator;
    private Object right;

    public Comparison(ValueExpression left, FilterOperator operator, Object right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ValueExpression getLeft() {
        return left;
    }

    public ValueExpression getLeftOperand() {
        return getLeft();
    }

    public Object getRight() {
        return right;
    }

    public Object getRightOperand() {
        return getRight();
    }

    public FilterOperator getOperator() {
        return operator;
    }

    @Override
    public List<SqlNode> getChildren() {
        return right instanceof ValueExpression ? List.of(left, (ValueExpression) right) : List.of(left);
    }

    @Override
    public void replaceChild(SqlNode child, SqlNode replacement) {
        left = replace(left, child, replacement);
        right = right == child ? replacement : right;
    }

    @Override
    int precedence() {
        return 3;
    }

    @Override
    public String toString() {
        String rightText = operator != FilterOperator.IN ? operand(right, true)
                : "(" + (right instanceof NodeList ? join((NodeList<?>) right) : right) + ")";
        return operand(left, false) + " " + SYMBOLS[operator.ordinal()] + " " + rightText;
    }
}
