package LanneLin;

/**
 * The * of a select list or of COUNT(*), optionally qualified by a table: t.*.
 */
public class WildcardExpression extends ValueExpression {
    private final TableName table;

    WildcardExpression(TableName table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return (table != null ? table.getQualifiedName() + "." : "") + "*";
    }
}
