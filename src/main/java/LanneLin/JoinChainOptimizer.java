/*
 * Rewrites a select whose FROM table is followed only by inner or natural joins into a chain of
 * inner joins. WHERE equalities move into the ON condition of the join whose two tables they
 * connect. Compound queries recurse into both sides, and the rest of WHERE is ANDed back as the
 * new WHERE.
 */
package LanneLin;

import java.util.List;

public class JoinChainOptimizer extends SqlVisitor<QueryExpression> {

    public JoinChainOptimizer(SqlVisitor parent, List<Exception> errors){
        super(parent,errors);
    }

    @Override
    public void visit(QueryExpression st, SqlStatement ctx) throws Exception{

        // Each branch of a CompoundQuery is processed with the same ctx; the compound itself is
        // not rewritten.
        if (st instanceof CompoundQuery){
            visit(((CompoundQuery) st).getLeft(), ctx);
            visit(((CompoundQuery) st).getRight(), ctx);
            return;
        }
        SelectQuery select = (SelectQuery) st;
        if (select.getFromTable() == null) return;

        select.accept(new ChildVisitor(this,
                errors,
                ctx));
        boolean isRelevant = true;
        NodeList<JoinItem> joins = select.getJoins();
        NodeList<TableName> tables = new NodeList<>();
        NodeList<ValueExpression> conds = new NodeList<>();
        TableName frm = select.getFromTable();
        tables.add(new TableName(frm.getCatalog(),
                frm. getSchema(),
                frm.getTableName(),
                frm.getAlias(),
                null,
                null,
                frm.getHints(),
                frm.getOptions(),
                frm.isDerived(),
                frm.isSubquery()));

        for(JoinItem j : joins) {
            // Any other join type, or a locked table, leaves the whole select untouched. A natural
            // join passes this check but is rebuilt below as an inner join.
            if (j.getJoinType() != JoinType.INNER && j.getJoinType() != JoinType.NATURAL || j.getTable().isLocked()) {
                isRelevant = false;
                break;
            }
            TableName q = j.getTable();
            tables.add(new TableName(q.getCatalog(),
                    q.getSchema(),
                    q.getTableName(),
                    q.getAlias(),
                    null,
                    null,
                    q.getHints(),
                    q.getOptions(),
                    q.isDerived(),
                    q.isSubquery()));
            conds.add(j.getPredicate());
        }
        if (!isRelevant){
            return;
        }
        NodeList<Comparison> equalities = new NodeList<>();
        NodeList<ValueExpression> rest = new NodeList<>();
        JoinRewriter.splitConditions(st.getWhere(), equalities, rest);
        // A single table, or a WHERE with no equalities, means no rewrite.
        if (tables.size() < 2 || equalities.size() == 0){
            return;
        }
        TableName joined = tables.get(0);
        // Example: FROM a JOIN b ON p1 JOIN c ON p2 WHERE a.x=b.x AND b.y=c.y AND a.z>1, if
        // splitConditions puts the two column equalities into equalities. At i=0 the loop pairs a
        // with b and takes a.x=b.x. At i=1 it tries a with c, then b with c, and takes b.y=c.y.
        // The result is ((a JOIN b) JOIN c), with those equalities combined into p1 and p2, and
        // WHERE a.z>1.
        for (int i = 0; i < tables.size() - 1; i++) {
            ValueExpression on = JoinRewriter.joinWithPredicate(conds.get(i), findJoinPredicate(equalities, 0, i, i+1, tables));
            joined = JoinRewriter.buildJoin(joined, tables.get(i + 1), JoinType.INNER, false, false, on);
        }
        ValueExpression where = null;
        // Equalities that no join consumed are appended after the other conditions and rebuilt as
        // a left-nested AND chain; with no conditions left, WHERE becomes null.
        rest.addAll(equalities);

        for(ValueExpression e : rest){
            if (where == null) {
                where = e;
            } else {
                where = new BinaryExpression(where,
                        LogicalOperator.And,
                        e);
            }
        }
        st.setFromTable(joined);
        st.setWhere(where);
    }

    /**
     * Looks for an equality between the table at joinedIndex and any table at positions first
     * through last, trying earlier tables first; returns null when none matches.
     */
    private Comparison findJoinPredicate(NodeList<Comparison> equalities, int first, int last, int joinedIndex, NodeList<TableName> tables) {
                TableName joined = tables.get(joinedIndex);
        for (int k = first; k <= last; k++) {
            Comparison predicate = removeMatchingPredicate(equalities, tables.get(k), joined);
            if (predicate != null) {
                return predicate;
            }
        }
        return null;
    }

    /**
     * Matches by alias, case-insensitively and in either column order. It removes the first match
     * from equalities, so a predicate serves at most one join. Both sides of every comparison
     * examined must be a ColumnReference, or the cast fails.
     */
    private Comparison removeMatchingPredicate(NodeList<Comparison> equalities, TableName earlier, TableName joined) {
        int index = -1;
        for (int k = 0; k < equalities.size(); k++) {
            TableName leftTable = ((ColumnReference) equalities.get(k).getLeft()).getTable();
            TableName rightTable = ((ColumnReference) equalities.get(k).getRight()).getTable();
            if (ConnectorUtils.equalsIgnoreCase(leftTable.getAlias(), earlier. getAlias())
                    && ConnectorUtils.equalsIgnoreCase(rightTable.getAlias(), joined.getAlias())){
                index = k;
                break;
            }
            if (ConnectorUtils.equalsIgnoreCase(leftTable.getAlias(), joined.getAlias())
                    && ConnectorUtils.equalsIgnoreCase(rightTable.getAlias(), earlier.getAlias())){
                index = k;
                break;
            }
        }
            Comparison predicate = null;
            if (index != -1) {
                predicate = equalities.get(index);
                equalities.remove(index);
            }
            return predicate;
    }
}
