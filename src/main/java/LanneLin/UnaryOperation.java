package LanneLin;

/**
 * A one-operand operator: - (11) negates, ! (12) gives 1 for a value not above 0 and 0 else,
 * ~ (13) flips the bits of the whole number. A non-number gives "#Error!".
 */
final class UnaryOperation extends Expression {
    private final int code;
    private final Expression operand;

    UnaryOperation(int code, Expression operand, int flags) {
        super(flags);
        this.code = code;
        this.operand = operand;
    }

    @Override
    public int getPriority() {
        return code;
    }

    @Override
    protected Object evaluateValues(String[] parameters) throws ExpressionException {
        Object value = operand.evaluateValues(parameters);
        if (!isNumber(value))
            return "#Error!";
        double d = toDouble(value);
        return code == 11 ? -d : code == 12 ? (d > 0 ? 0.0 : 1.0) : (double) ~(long) d;
    }
}
