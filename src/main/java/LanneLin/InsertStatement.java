package LanneLin;

/**
 * INSERT INTO t (columns) VALUES (values), held as column = value assignments, or
 * INSERT INTO t [(columns)] followed by a query, whose assignments carry no value.
 */
public class InsertStatement extends SqlStatement {
    private QueryExpression source;

    /** parent, the statement that holds this one, is not kept. */
    public InsertStatement(Object parent) {
    }

    @Override
    public CrudOperation getOperation() {
        return CrudOperation.INSERT;
    }

    public void setTable(TableName table) {
        this.table = table;
    }

    public void setSource(QueryExpression source) {
        this.source = source;
    }

    /** The query whose rows are inserted, null for VALUES. */
    public QueryExpression getSourceQuery() {
        return source;
    }

    @Override
    public String toString() {
        NodeList<String> names = new NodeList<>();
        NodeList<ValueExpression> values = new NodeList<>();
        for (SqlExpression assignment : assignments) {
            names.add(quote(assignment.getColumnName()));
            values.add(assignment.getExpression());
        }
        return "INSERT INTO " + table + (names.isEmpty() ? "" : " (" + join(names) + ")")
                + (source != null ? " " + source : " VALUES (" + join(values) + ")");
    }
}
