package LanneLin;

import java.util.List;

/**
 * Turns "p RIGHT JOIN t ON c" into "t LEFT JOIN p ON c", where p is all that precedes the RIGHT
 * join; the joins after it follow unchanged.
 */
final class RightJoinProcessor {

    /** parent and errors are those of the calling rule; processing does not fail. */
    RightJoinProcessor(SqlVisitor<?> parent, List<Exception> errors) {
    }

    /** The index of the RIGHT join of table (matched by alias, ignoring case) in q, or -1. */
    static int indexOf(SelectQuery q, TableName table) {
        NodeList<JoinItem> joins = q.getJoins();
        for (int i = 0; i < joins.size(); i++) {
            if (joins.get(i).getJoinType() == JoinType.RIGHT
                    && ConnectorUtils.equalsIgnoreCase(joins.get(i).getTable().getAlias(), table.getAlias()))
                return i;
        }
        return -1;
    }

    void process(SelectQuery q, TableName table) {
        int k = indexOf(q, table);
        if (k < 0)
            return;
        NodeList<JoinItem> joins = new NodeList<>();
        joins.addAll(q.getJoins());
        TableName preceding = q.getFromTable();
        for (int i = 0; i < k; i++)
            preceding = JoinRewriter.buildJoin(preceding, joins.get(i).getTable(), joins.get(i).getJoinType(), false, false,
                    joins.get(i).getPredicate());
        q.setFromTable(joins.get(k).getTable());
        q.getJoins().add(new JoinItem(JoinType.LEFT, preceding, joins.get(k).getPredicate()));
        q.getJoins().addAll(joins.subList(k + 1, joins.size()));
    }
}
