package LanneLin;

import java.util.regex.Pattern;

/**
 * A two-operand operator, by the code Expression gives it. Comparisons, && and || give 1 or 0;
 * + joins text when an operand is not a number; =~ tells whether the left text matches the
 * right regular expression, =# whether it contains the right text; & ^ | work on whole numbers.
 * Flag 2 makes text comparisons ignore case. An operation that cannot be done gives "#Error!".
 */
final class BinaryOperation extends Expression {
    private final int code;
    private final Expression right;
    private final Expression left;

    /** Note the order: the right operand comes first. */
    BinaryOperation(int code, Expression right, Expression left, int flags) {
        super(flags);
        this.code = code;
        this.right = right;
        this.left = left;
    }

    @Override
    public int getPriority() {
        return code;
    }

    @Override
    protected Object evaluateValues(String[] parameters) throws ExpressionException {
        Object l = left.evaluateValues(parameters);
        Object r = right.evaluateValues(parameters);
        if ("#Error!".equals(l) || "#Error!".equals(r))
            return "#Error!";
        boolean numbers = isNumber(l) && isNumber(r);
        double a = toDouble(l);
        double b = toDouble(r);
        String sl = isNumber(l) ? ConnectorUtils.formatNumber(a) : String.valueOf(l);
        String sr = isNumber(r) ? ConnectorUtils.formatNumber(b) : String.valueOf(r);
        try {
            if (code == 41 && !numbers)
                return sl + sr;
            if (code > 50 && code < 70) {
                int c = numbers ? Double.compare(a, b) : isCaseInsensitive() ? sl.compareToIgnoreCase(sr) : sl.compareTo(sr);
                boolean ci = isCaseInsensitive();
                switch (code) {
                case 51: return truth(c < 0);
                case 52: return truth(c <= 0);
                case 53: return truth(c >= 0);
                case 54: return truth(c > 0);
                case 61: return truth(c == 0);
                case 62: return truth(c != 0);
                case 63: return truth(Pattern.compile(sr, ci ? Pattern.CASE_INSENSITIVE : 0).matcher(sl).matches());
                default: return truth(ConnectorUtils.contains(sl, sr, ci));
                }
            }
            if (!numbers)
                return "#Error!";
            switch (code) {
            case 21: return Math.pow(a, b);
            case 31: return a * b;
            case 32: return a / b;
            case 33: return a % b;
            case 34: return (double) (long) (a / b);
            case 41: return a + b;
            case 42: return a - b;
            case 71: return (double) ((long) a & (long) b);
            case 81: return (double) ((long) a ^ (long) b);
            case 91: return (double) ((long) a | (long) b);
            case 101: return truth(a > 0 && b > 0);
            default: return truth(a > 0 || b > 0);
            }
        } catch (RuntimeException e) {
            return "#Error!";
        }
    }

    private static Double truth(boolean b) {
        return b ? 1.0 : 0.0;
    }
}
