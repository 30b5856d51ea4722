package LanneLin;

/**
 * A statement with the SQL text it was read from; held as the context's "query".
 */
public class ParsedQuery {
    private final String text;
    private final SqlStatement statement;

    /** Wraps a statement node; the text is its printed SQL. */
    public ParsedQuery(SqlNode root) {
        this(root == null ? null : root.toString(), (SqlStatement) root);
    }

    public ParsedQuery(String text, SqlStatement statement) {
        this.text = text;
        this.statement = statement;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public SqlStatement getQuery() {
        return getStatement();
    }

    public CrudOperation getType() {
        return statement == null ? CrudOperation.UNKNOWN : statement.getOperation();
    }

    public CrudOperation getOperation() {
        return getType();
    }

    public QueryKind getKind() {
        if (statement instanceof QueryExpression)
            return QueryKind.SELECT;
        if (statement instanceof InsertStatement || statement instanceof UpdateStatement
                || statement instanceof DeleteStatement)
            return QueryKind.DML;
        if (statement instanceof DescribeStatement)
            return QueryKind.DESCRIBE;
        return statement instanceof SchemaStatement ? QueryKind.SCHEMA : QueryKind.OTHERS;
    }

    /** The statement's target table, or null. */
    public TableName getTable() {
        return statement == null ? null : statement.getTarget();
    }

    public TableName getSource() {
        return getTable();
    }

    public String getText() {
        return text;
    }
}
