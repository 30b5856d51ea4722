/*
 * Wraps a literal's Token and writes it back as SQL text. NULL is written as the keyword and a
 * number as its bare text; anything else is single-quoted, with embedded quotes doubled.
 */
package LanneLin;

/**
 * A literal: a number, a string, a date-time or NULL.
 */
public class TypedValue extends ValueExpression {
    private final Token token;

    public TypedValue(DataType type, Object value) {
        this(new Token(type, value == null ? null : value.toString()));
    }

    public TypedValue(Token token) {
        this.token = token;
    }

    public String getText() {
        return token.asString(null);
    }

    @Override
    public Token getLiteral() {
        return token;
    }

    @Override
    public String toString() {
        if (token.getType() == DataType.NULL)
            return "NULL";
        if (token.getType() == DataType.NUMBER)
            return getText();
        // For it's this writes 'it''s'.
        return "'" + getText().replace("'", "''") + "'";
    }
}
