package LanneLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an expression into tokens. Token types: 1 an operator (the longest that fits), 2 quoted
 * text ('...' or "...", a doubled quote inside) or a parameter {n}, 3 a number; 0 anything else.
 */
final class ExpressionTokenizer {
    private static final String[] OPERATORS = {"**", "<=", ">=", "==", "!=", "=~", "=#", "&&", "||",
        "(", ")", "-", "\u2212", "!", "~", "*", "/", "%", "\\", "+", "<", ">", "&", "^", "|"};
    static final Pattern NUMBER = Pattern.compile("(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");
    private static final Pattern TEXT = Pattern.compile("'([^']|'')*'|\"([^\"]|\"\")*\"|\\{\\d+}");

    private final String text;
    private int next;
    private int position;
    private int type;

    /** flags are the expression's; every mode reads the same tokens. */
    ExpressionTokenizer(String text, int flags) {
        this.text = text;
    }

    boolean hasMoreTokens() {
        while (next < text.length() && Character.isWhitespace(text.charAt(next)))
            next++;
        return next < text.length();
    }

    String nextToken() {
        hasMoreTokens();
        position = next;
        Matcher m = TEXT.matcher(text).region(next, text.length());
        type = m.lookingAt() ? 2 : m.usePattern(NUMBER).lookingAt() ? 3 : 0;
        if (type != 0) {
            next = m.end();
            return m.group();
        }
        for (String op : OPERATORS) {
            if (text.startsWith(op, next)) {
                type = 1;
                next += op.length();
                return op;
            }
        }
        return text.substring(position, ++next);
    }

    int getTokenType() {
        return type;
    }

    /** Where the last token read starts. */
    int getPosition() {
        return position;
    }
}
