package LanneLin;

/**
 * Arithmetic on two values: + - * / %.
 */
public class ArithmeticExpression extends ValueExpression {
    private final ValueExpression left;
    private final String operator;
    private final ValueExpression right;

    public ArithmeticExpression(ValueExpression left, String operator, ValueExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    int precedence() {
        return operator.equals("+") || operator.equals("-") ? 4 : 5;
    }

    @Override
    public String toString() {
        return operand(left, false) + " " + operator + " " + operand(right, true);
    }
}
