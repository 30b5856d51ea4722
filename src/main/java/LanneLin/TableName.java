package LanneLin;

import java.util.List;

/**
 * A table of a statement: a named table [catalog.][schema.]name with an optional alias, a
 * derived table (a query in parentheses, held as its options, so a copy keeps it), or a join
 * of a left part and a JoinItem.
 */
public class TableName extends SqlNode {
    private final String catalog;
    private final String schema;
    private final String name;
    String alias;
    private final TableName left;
    private final JoinItem join;
    private final Object hints;
    private final Object options;
    private final boolean derived;
    private final boolean subquery;
    boolean locked;

    public TableName(String catalog, String schema, String name) {
        this(catalog, schema, name, null, null, null, null, null, false, false);
    }

    public TableName(String owner, String catalog, String table, String alias) {
        this(catalog, owner, table, alias, null, null, null, null, false, false);
    }

    /** left and join make this table a join of left and join's table. */
    public TableName(String catalog, String schema, String name, String alias, TableName left, JoinItem join,
                     Object hints, Object options, boolean derived, boolean subquery) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.left = left;
        this.join = join;
        this.hints = hints;
        this.options = options;
        this.derived = derived;
        this.subquery = subquery;
    }

    /** A derived table: the query in parentheses, named by alias (may be null). */
    TableName(QueryExpression query, String alias) {
        this(null, null, null, alias, null, null, null, query, true, true);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getDatabaseName() {
        return getCatalog();
    }

    public String getSchema() {
        return schema;
    }

    public String getOwner() {
        return getSchema();
    }

    public String getSchemaName() {
        return getSchema();
    }

    public String getTableName() {
        return name;
    }

    public String getTable() {
        return getTableName();
    }

    public String getName() {
        return getTableName();
    }

    public String getText() {
        return getTableName();
    }

    /** The alias, else the name: a column qualified by either matches. */
    public String getAlias() {
        return alias != null ? alias : name;
    }

    public Object getHints() {
        return hints;
    }

    public Object getOptions() {
        return options;
    }

    public boolean isDerived() {
        return derived;
    }

    public boolean isSubquery() {
        return subquery;
    }

    public boolean isLocked() {
        return locked;
    }

    /** The query of a derived table, else null. */
    QueryExpression getQuery() {
        return derived && options instanceof QueryExpression ? (QueryExpression) options : null;
    }

    /** A derived table's query, or a join's left part and joined table. */
    @Override
    public List<SqlNode> getChildren() {
        if (join != null)
            return List.of(left, join.getTable());
        return getQuery() != null ? List.of(getQuery()) : List.of();
    }

    String getQualifiedName() {
        if (name == null)
            return null;
        return (catalog != null ? quote(catalog) + "." : "")
                + (schema != null ? quote(schema) + "." : catalog != null ? "." : "") + quote(name);
    }

    @Override
    public String toString() {
        if (join != null)
            return left.toString() + join;
        String text = getQuery() != null ? "(" + getQuery() + ")" : getQualifiedName();
        return alias != null && !alias.equals(name) ? text + " " + quote(alias) : text;
    }
}
