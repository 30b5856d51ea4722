package LanneLin;

import java.util.List;

/**
 * A rule about one table's joins; table may be null for a step that has none.
 */
public abstract class JoinStep extends SqlRule {
    protected final TableName table;

    protected JoinStep(RuleId id, TableName table, List<Exception> errors) {
        super(id, null, errors);
        this.table = table;
    }

    /** Whether the node is a SELECT that RIGHT-joins this step's table. */
    protected boolean acceptsTable(SqlNode node) {
        return node instanceof SelectQuery && RightJoinProcessor.indexOf((SelectQuery) node, table) >= 0;
    }
}
