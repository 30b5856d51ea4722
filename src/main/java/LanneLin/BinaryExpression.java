package LanneLin;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryExpression extends ValueExpression {
    private final ValueExpression left;
    private final LogicalOperator operator;
    private final ValueExpression right;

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
    int precedence() {
        return operator == LogicalOperator.Or ? 1 : 2;
    }

    @Override
    public String toString() {
        return operand(left, false) + " " + operator.name().toUpperCase() + " " + operand(right, true);
    }
}
