package LanneLin;

/**
 * A literal's type and text as it stands in the statement (strings unquoted).
 */
public class Token {
    private final DataType type;
    private final String text;

    public Token(DataType type, String text) {
        this.type = type;
        this.text = text;
    }

    DataType getType() {
        return type;
    }

    public String asString(String defaultValue) {
        return text == null ? defaultValue : text;
    }
}
