package LanneLin;

import java.util.List;

/**
 * Handed to a node's accept: each nested part it is given is visited by the parent visitor, in
 * the statement this visitor was made for.
 */
final class ChildVisitor extends SqlVisitor<SqlNode> {
    private final SqlStatement statement;

    ChildVisitor(SqlVisitor<?> parent, List<Exception> errors, SqlStatement statement) {
        super(parent, errors);
        this.statement = statement;
    }

    @Override
    public void visit(SqlNode child, SqlStatement ignored) {
        parent.run(child, statement);
    }
}
