package LanneLin;

/**
 * An expression node. A child that binds less tightly than its parent prints in parentheses.
 */
public abstract class ValueExpression extends SelectItem {

    /** Binding strength: OR 1, AND 2, comparisons 3, + - 4, * / % 5, everything else 9. */
    int precedence() {
        return 9;
    }

    /** The literal this node holds, null when it is no literal. */
    public Token getLiteral() {
        return null;
    }

    /** replacement when operand is child, else operand. */
    static ValueExpression replace(ValueExpression operand, SqlNode child, SqlNode replacement) {
        return operand == child ? (ValueExpression) replacement : operand;
    }

    String operand(Object child, boolean right) {
        if (!(child instanceof ValueExpression))
            return String.valueOf(child);
        int childPrecedence = ((ValueExpression) child).precedence();
        return childPrecedence < precedence() || right && childPrecedence == precedence() ? "(" + child + ")" : child.toString();
    }
}
