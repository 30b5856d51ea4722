package LanneLin;

import java.util.List;

/**
 * Handed to a node's accept: each nested part it is given is visited by the parent visitor, in
 * the statement this visitor was made for; while a rule is applied, nested queries are left to
 * the rule's own walk (SqlRule.run).
 */
final class ChildVisitor extends SqlVisitor<SqlNode> {
    private final SqlStatement statement;

    ChildVisitor(SqlVisitor<?> parent, List<Exception> errors, SqlStatement statement) {
        super(parent, errors);
        this.statement = statement;
    }

    @Override
    public void visit(SqlNode child, SqlStatement ignored) {
        if (!(child instanceof QueryExpression && SqlRule.APPLYING.get()))
            parent.run(child, statement);
    }
}
