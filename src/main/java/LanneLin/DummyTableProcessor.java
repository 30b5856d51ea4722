package LanneLin;

import java.util.List;

/**
 * Drops the dummy table DUAL from a SELECT: SELECT 1 FROM DUAL becomes SELECT 1, and
 * FROM a, DUAL becomes FROM a.
 */
final class DummyTableProcessor {

    /** parent and errors are those of the calling rule; processing does not fail. */
    DummyTableProcessor(SqlVisitor<?> parent, List<Exception> errors) {
    }

    /** table is not used: the dummy table is always DUAL. */
    void process(SqlNode node, TableName table) {
        SelectQuery q = (SelectQuery) node;
        q.getJoins().removeIf(j -> isDual(j.getTable()));
        if (!isDual(q.getFromTable()))
            return;
        NodeList<JoinItem> joins = new NodeList<>();
        joins.addAll(q.getJoins());
        // The first joined table, if any, takes the place of DUAL.
        q.setFromTable(joins.isEmpty() ? null : joins.remove(0).getTable());
        q.getJoins().addAll(joins);
    }

    private static boolean isDual(TableName t) {
        return t != null && ConnectorUtils.equalsIgnoreCase(t.getTableName(), "DUAL");
    }
}
