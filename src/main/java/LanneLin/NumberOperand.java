/*
 * Holds a numeric literal, parsed to a Double once at construction; evaluating it ignores the
 * parameters and returns that value, and its priority is its position.
 */
package LanneLin;

/**
 * A number written in the expression.
 */
final class NumberOperand extends Expression {
    private final int position;
    private final Double value;

    NumberOperand(int position, String text, int flags) {
        super(flags);
        this.position = position;
        this.value = Double.valueOf(text);
    }

    @Override
    public int getPriority() {
        return position;
    }

    @Override
    protected Object evaluateValues(String[] parameters) {
        return value;
    }
}
