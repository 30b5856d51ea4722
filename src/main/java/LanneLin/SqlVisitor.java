package LanneLin;

import java.util.List;

/**
 * Visits a node of a statement. run records in errors what visit throws, so a visitor's failure
 * leaves the statement as it was and is read off the list.
 */
public abstract class SqlVisitor<N extends SqlNode> {
    protected final SqlVisitor<?> parent;
    protected final List<Exception> errors;

    protected SqlVisitor(SqlVisitor<?> parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    public abstract void visit(N node, SqlStatement statement) throws Exception;

    @SuppressWarnings("unchecked")
    public void run(SqlNode node, SqlStatement statement) {
        try {
            visit((N) node, statement);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
