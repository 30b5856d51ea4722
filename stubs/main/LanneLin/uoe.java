package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the host SQL engine's relation resolver base (the engine is not rebuilt here). The
 * engine shows it each statement (b) and each query it runs on a related resource (a), then asks
 * c(table, alias) for the relations that tie the table to a parent table. It keeps the WHERE
 * terms of the AND chain of the statement seen last in d_2, by column and by "alias.column";
 * the result set it is built with is not read.
 */
public class uoe {
    /** The connection the statements run on. */
    protected GraphQLConnection c;
    protected Hashtable<String, QueryFilter> d_2 = new Hashtable<String, QueryFilter>();

    public uoe(GraphQLConnection connection, khb resultSet) {
        this.c = connection;
    }

    public void b(qjb statement) throws ApiException {
        d_2.clear();
        addTerms(statement.a().getWhere());
    }

    /** A query the engine runs on a related resource; the engine's own handling is not rebuilt. */
    public void a(SelectQuery query, String resourceName, String relationName, String relationType, String id) throws ApiException {
    }

    /** The relations of table; none unless a subclass knows them. */
    public ArrayList<c> c(String table, String alias) throws ApiException {
        return new ArrayList<c>();
    }

    /** The key of a term on column qualified by table (or alias). */
    public String a(String table, String column) {
        return ConnectorUtils.normalize(table) + "." + ConnectorUtils.normalize(column);
    }

    /** Whether the statement has a term on column, qualified by table or not. */
    public boolean b(String table, String column) {
        return d_2.containsKey(a(table, column)) || d_2.containsKey(ConnectorUtils.normalize(column));
    }

    private void addTerms(ValueExpression where) {
        if (where instanceof BinaryExpression && ((BinaryExpression) where).getOperator() == LogicalOperator.And) {
            addTerms(((BinaryExpression) where).getLeft());
            addTerms(((BinaryExpression) where).getRight());
        } else if (where instanceof Comparison && ((Comparison) where).getLeft() instanceof ColumnReference) {
            Comparison term = (Comparison) where;
            ColumnReference column = (ColumnReference) term.getLeft();
            FilterOperand right = (FilterOperand) ExpressionHelper.evaluate(term.getRight(), new FilterOperand());
            List<String> values = right.getValues();
            String value = right.value != null || values == null ? right.value : String.join(",", values);
            QueryFilter filter = new QueryFilter(column.getColumnName(), value, term.getOperator(), null);
            d_2.put(ConnectorUtils.normalize(column.getColumnName()), filter);
            if (column.getTable().getName() != null)
                d_2.put(a(column.getTable().getName(), column.getColumnName()), filter);
        }
    }
}
