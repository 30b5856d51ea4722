package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT: its list, FROM table and joins, WHERE, GROUP BY, HAVING, ORDER BY and LIMIT. The
 * connector's GETDELETED FROM t is held as SELECT * FROM t with the operation GETDELETED.
 */
public class SelectQuery extends QueryExpression {
    private NodeList<SqlExpression> columns = new NodeList<>();
    private final NodeList<JoinItem> joins = new NodeList<>();
    private NodeList<SqlNode> groupBy = new NodeList<>();
    private ValueExpression having;
    private NodeList<OrderByItem> orderBy = new NodeList<>();
    int limit = -1;
    CrudOperation operation = CrudOperation.SELECT;

    /** parent, the statement that holds this query (null for a top-level one), is not kept. */
    public SelectQuery(SqlStatement parent) {
    }

    @Override
    public CrudOperation getOperation() {
        return operation;
    }

    @Override
    public SelectQuery getSelect() {
        return this;
    }

    @Override
    public NodeList<SqlExpression> getColumns() {
        return columns;
    }

    public void setColumns(NodeList<SqlExpression> columns) {
        this.columns = columns;
    }

    public TableName getFromTable() {
        return getSourceTable();
    }

    public TableName getFrom() {
        return getSourceTable();
    }

    public String getTableName() {
        return getFirstTableName();
    }

    @Override
    public void setFromTable(TableName table) {
        super.setFromTable(table);
        joins.clear();
    }

    public void setTable(TableName table) {
        setFromTable(table);
    }

    public NodeList<JoinItem> getJoins() {
        return joins;
    }

    /** The FROM table, then each joined table. */
    public NodeList<TableName> getTables() {
        NodeList<TableName> tables = new NodeList<>();
        if (table != null)
            tables.add(table);
        for (JoinItem joinItem : joins)
            tables.add(joinItem.getTable());
        return tables;
    }

    /** The tables: FROM, then each joined table. */
    @Override
    public List<SqlNode> getChildren() {
        return new ArrayList<>(getTables());
    }

    @Override
    public NodeList<SqlNode> getGroupBy() {
        return groupBy;
    }

    public ValueExpression getHaving() {
        return having;
    }

    public void setGroupBy(NodeList<SqlNode> groupBy, ValueExpression having) {
        this.groupBy = groupBy;
        this.having = having;
    }

    public NodeList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(NodeList<OrderByItem> orderBy) {
        this.orderBy = orderBy;
    }

    /** The LIMIT row count, -1 when there is none. */
    public int getLimit() {
        return limit;
    }

    /** The select list's calls of the named function; scope is not used. */
    public NodeList<FunctionCall> findFunctions(String name, Object scope) {
        NodeList<FunctionCall> found = new NodeList<>();
        for (SqlExpression column : columns)
            if (column.getExpression() instanceof FunctionCall && ConnectorUtils.equalsIgnoreCase(column.getName(), name))
                found.add((FunctionCall) column.getExpression());
        return found;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(operation == CrudOperation.GETDELETED ? "GETDELETED" : "SELECT " + join(columns));
        if (table != null)
            sb.append(" FROM ").append(table);
        for (JoinItem joinItem : joins)
            sb.append(joinItem);
        if (where != null)
            sb.append(" WHERE ").append(where);
        if (!groupBy.isEmpty())
            sb.append(" GROUP BY ").append(join(groupBy));
        if (having != null)
            sb.append(" HAVING ").append(having);
        if (!orderBy.isEmpty())
            sb.append(" ORDER BY ").append(join(orderBy));
        if (limit >= 0)
            sb.append(" LIMIT ").append(limit);
        return sb.toString();
    }
}
