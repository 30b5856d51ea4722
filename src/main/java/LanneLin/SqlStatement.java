package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement. The statement kinds hold their table, WHERE condition and assignments
 * here; a kind without one of them answers null or an empty list.
 */
public abstract class SqlStatement extends SqlNode {
    protected TableName table;
    protected ValueExpression where;
    protected NodeList<SqlExpression> assignments = new NodeList<>();

    public CrudOperation getOperation() {
        return CrudOperation.UNKNOWN;
    }

    /** The FROM, DESCRIBE or INSERT/UPDATE/DELETE table, or null. */
    public TableName getTarget() {
        return getSourceTable();
    }

    public TableName getSourceTable() {
        return table;
    }

    public String getFirstTableName() {
        TableName target = getTarget();
        return target == null ? null : target.getTableName();
    }

    public String getTableIdentifier() {
        return getFirstTableName();
    }

    /** The statement as a single SELECT, or null. */
    public SelectQuery getSelect() {
        return null;
    }

    /** The SET items of an UPDATE, the column = value pairs of an INSERT. */
    public NodeList<SqlExpression> getAssignments() {
        return assignments;
    }

    /** The select list of a query, the assignments of another statement. */
    public NodeList<SqlExpression> getColumns() {
        return getAssignments();
    }

    /** The select list as a table read maps it. */
    public NodeList<SelectColumn> getSelectList() {
        NodeList<SelectColumn> items = new NodeList<>();
        for (SqlExpression column : getColumns())
            items.add(new SelectColumn(column));
        return items;
    }

    /** The names the select list outputs: aliases, column names, "*". */
    public List<String> getOutputColumns() {
        List<String> names = new ArrayList<>();
        for (SqlExpression column : getColumns())
            names.add(column.getExpression() instanceof WildcardExpression ? "*" : column.getIdentifier());
        return names;
    }

    public ValueExpression getWhere() {
        return where;
    }

    public SqlNode getCriteria() {
        return getWhere();
    }
}
