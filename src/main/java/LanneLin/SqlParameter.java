package LanneLin;

/**
 * A parameter placeholder as written: ?, @name or :name.
 */
public class SqlParameter extends ValueExpression {
    private final String text;

    SqlParameter(String text) {
        this.text = text;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
