/*
 * Evaluates a quoted literal or a {n} parameter to a value: the text between the quotes with
 * doubled quotes undone, or parameters[n] with null read as empty text. Outside text mode, a value
 * that wholly matches the signed-number pattern becomes a Double; surrounding spaces are allowed.
 */
package LanneLin;

import java.util.regex.Pattern;

/**
 * Quoted text, or the parameter {n}: parameters[n]. Text that reads as a number is a number,
 * except in text mode (flag 1).
 */
final class StringOperand extends Expression {
    private static final Pattern SIGNED_NUMBER = Pattern.compile("\\s*[-+]?" + ExpressionTokenizer.NUMBER.pattern() + "\\s*");

    private final int position;
    private final String text;

    StringOperand(int position, String text, int flags) {
        super(flags);
        this.position = position;
        this.text = text;
    }

    @Override
    public int getPriority() {
        return position;
    }

    @Override
    protected Object evaluateValues(String[] parameters) throws ExpressionException {
        String value;
        if (text.startsWith("{")) {
            int n = Integer.parseInt(text.substring(1, text.length() - 1));
            // A null array or an index past its end fails, reporting the operand's position.
            if (parameters == null || n >= parameters.length)
                throw new ExpressionException(position, "No value for the parameter " + text + ".");
            value = ConnectorUtils.coalesce(parameters[n], "");
        } else {
            String quote = text.substring(0, 1);
            // For 'it''s', quote is ' and the value is it's.
            value = text.substring(1, text.length() - 1).replace(quote + quote, quote);
        }
        if (!isTextMode() && SIGNED_NUMBER.matcher(value).matches())
            return Double.valueOf(value.trim());
        return value;
    }
}
