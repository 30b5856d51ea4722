package LanneLin;

/**
 * NOT operand.
 */
public class NotExpression extends ValueExpression {

    private final ValueExpression operand;

    public NotExpression(ValueExpression operand) {
        this.operand = operand;
    }

    public ValueExpression getOperand() {
        return operand;
    }

    @Override
    int precedence() {
        return 3;
    }

    @Override
    public String toString() {
        return "NOT " + operand(operand, true);
    }
}
