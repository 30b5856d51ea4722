package LanneLin;

/**
 * An item of a query's select list as a table read maps it: the name of what it selects (a
 * column, or a function such as COUNT) and the column it is output as.
 */
public class SelectColumn extends SqlNode {

    private final SqlExpression item;

    public SelectColumn(SqlExpression item) {
        this.item = item;
    }

    /** The selected column's or the called function's name. */
    public String getExpression() {
        return item.getName();
    }

    /** The alias, else the name of what is selected. */
    public String getColumnAlias() {
        return item.hasAlias() ? item.getAlias() : item.getName();
    }
}
