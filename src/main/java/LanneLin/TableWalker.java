package LanneLin;

import java.util.List;

/**
 * Walks the tables of a statement in FROM and join order (a compound query's left side first)
 * and returns what its TableVisitor recorded.
 */
final class TableWalker {

    private TableWalker() {
    }

    static NodeList<TableName> walk(SqlStatement statement, TableVisitor visitor) {
        NodeList<TableName> found = new NodeList<>();
        walk(statement, visitor, found);
        return found;
    }

    /** Whether the walk stopped. */
    private static boolean walk(SqlNode node, TableVisitor visitor, NodeList<TableName> found) {
        if (node instanceof TableName) {
            TableName table = (TableName) node;
            // A table's children are its derived query, or the two parts of a join.
            NodeType type = table.getQuery() != null ? NodeType.NestedQuery
                    : table.getChildren().isEmpty() ? NodeType.SimpleTable : NodeType.Join;
            if (visitor.shouldStop(table, type)) {
                found.add(visitor.copyAndRecord(table, type));
                return true;
            }
            if (!visitor.shouldDescend(table, type))
                return false;
        }
        SqlStatement statement = node instanceof SqlStatement ? (SqlStatement) node : null;
        List<? extends SqlNode> parts = statement == null || statement instanceof QueryExpression ? node.getChildren()
                : statement.getTarget() == null ? List.of() : List.of(statement.getTarget());
        for (SqlNode part : parts) {
            if (walk(part, visitor, found))
                return true;
        }
        return false;
    }
}
