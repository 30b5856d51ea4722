package LanneLin;

import java.util.List;

/**
 * Names each derived table of a SELECT that has no alias after the table its query reads:
 * FROM (SELECT Id FROM Orders) becomes FROM (SELECT Id FROM Orders) Orders.
 */
final class NestedQueryVisitor extends SqlVisitor<SqlNode> {

    NestedQueryVisitor(SqlVisitor<?> parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(SqlNode node, SqlStatement statement) {
        if (!(node instanceof SelectQuery))
            return;
        for (TableName t : ((SelectQuery) node).getTables()) {
            if (t.getQuery() != null && t.alias == null)
                t.alias = t.getQuery().getFirstTableName();
        }
    }
}
