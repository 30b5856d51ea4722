package LanneLin;

import java.util.List;

/**
 * A rewrite or check of a statement: run applies it to the root query and then to each nested
 * query (the sides of a compound query, derived tables), parent first, wherever isApplicable
 * says so. What a step throws is recorded in errors and the walk goes on.
 */
public abstract class SqlRule {
    protected final RuleId id;
    protected final SqlStatement statement;
    protected final List<Exception> errors;
    /** Set while a rule is applied: its own walk visits the nested queries, so ChildVisitor hands none on. */
    static final ThreadLocal<Boolean> APPLYING = ThreadLocal.withInitial(() -> false);

    protected SqlRule(RuleId id, SqlStatement statement, List<Exception> errors) {
        this.id = id;
        this.statement = statement;
        this.errors = errors;
    }

    protected abstract boolean isApplicable(SqlNode node);

    protected abstract void apply(SqlNode node);

    public void run(SqlStatement root) {
        visit(root);
    }

    private void visit(SqlNode node) {
        try {
            APPLYING.set(true);
            if (isApplicable(node))
                apply(node);
        } catch (Exception e) {
            errors.add(e);
        } finally {
            APPLYING.set(false);
        }
        for (SqlNode child : node.getChildren()) {
            if (child instanceof QueryExpression || child instanceof TableName)
                visit(child);
        }
    }

    protected boolean isQuery(SqlNode node) {
        return matchesStatement(node);
    }

    /** Whether the node is a query: a SELECT or a compound query. */
    protected boolean matchesStatement(SqlNode node) {
        return node instanceof QueryExpression;
    }

    /** Whether the node is a SELECT with an aliased item. */
    protected boolean usesAliases(SqlNode node) {
        return node instanceof SelectQuery && ((SelectQuery) node).getColumns().stream().anyMatch(SqlExpression::hasAlias);
    }
}
