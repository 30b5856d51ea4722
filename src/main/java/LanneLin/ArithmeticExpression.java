/*
 * Holds a binary arithmetic node of the SQL tree: two operands and an operator. Its children can
 * be replaced in place, and toString renders both sides through the inherited operand helper.
 */
package LanneLin;

import java.util.List;

/**
 * Arithmetic on two values: + - * / %.
 */
public class ArithmeticExpression extends ValueExpression {
    private ValueExpression left;
    private final String operator;
    private ValueExpression right;

    public ArithmeticExpression(ValueExpression left, String operator, ValueExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public List<SqlNode> getChildren() {
        return List.of(left, right);
    }

    @Override
    public void replaceChild(SqlNode child, SqlNode replacement) {
        // Both sides go through replace, so the replacement lands on whichever side holds the
        // child; left and right are not final for this reason.
        left = replace(left, child, replacement);
        right = replace(right, child, replacement);
    }

    @Override
    int precedence() {
        // Any operator other than + and - ranks at 5; for example "%" gives 5 and "-" gives 4.
        return operator.equals("+") || operator.equals("-") ? 4 : 5;
    }

    @Override
    public String toString() {
        // operand receives false for the left side and true for the right side.
        return operand(left, false) + " " + operator + " " + operand(right, true);
    }
}
