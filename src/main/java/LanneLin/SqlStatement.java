package LanneLin;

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

    public ValueExpression getWhere() {
        return where;
    }

    public SqlNode getCriteria() {
        return getWhere();
    }
}
