/*
 * Wraps one value expression in a logical NOT: the operand is the node's only child, can be
 * swapped through replaceChild, and is printed after the NOT keyword.
 */
package LanneLin;

import java.util.List;

/**
 * NOT operand.
 */
public class NotExpression extends ValueExpression {

    private ValueExpression operand;

    public NotExpression(ValueExpression operand) {
        this.operand = operand;
    }

    public ValueExpression getOperand() {
        return operand;
    }

    @Override
    public List<SqlNode> getChildren() {
        // List.of rejects null, so a null operand fails here.
        return List.of(operand);
    }

    @Override
    public void replaceChild(SqlNode child, SqlNode replacement) {
        operand = replace(operand, child, replacement);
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
