package LanneLin;

/**
 * A query: a SELECT or a compound query (UNION and the like).
 */
public abstract class QueryExpression extends SqlStatement {

    /** The GROUP BY items; null for a compound query. */
    public abstract NodeList<SqlNode> getGroupBy();

    @Override
    public CrudOperation getOperation() {
        return CrudOperation.SELECT;
    }

    public void setWhere(ValueExpression where) {
        this.where = where;
    }

    /** Replaces the FROM table; joins listed apart are dropped. */
    public void setFromTable(TableName table) {
        this.table = table;
    }
}
