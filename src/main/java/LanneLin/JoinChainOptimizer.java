package LanneLin;

import java.util.List;

/**
 * Moves WHERE equality predicates into the ON conditions of a left-deep chain of inner joins,
 * leaving the other predicates in WHERE.
 */
public class JoinChainOptimizer extends SqlVisitor<QueryExpression> {

    public JoinChainOptimizer(SqlVisitor parent, List<Exception> errors){
        super(parent,errors);
    }

    @Override
    public void visit(QueryExpression st, SqlStatement ctx) throws Exception{

        // Each side of a compound statement is optimized separately.
        if (st instanceof CompoundQuery){
            visit(((CompoundQuery) st).getLeft(), ctx);
            visit(((CompoundQuery) st).getRight(), ctx);
            return;
        }
        SelectQuery stw = (SelectQuery) st;
        if (stw.getFromTable() == null) return;

        stw.accept(new ChildVisitor(this,
                errors,
                ctx));
        boolean isRelevant = true;
        NodeList<JoinItem> joins = stw.getJoins();
        NodeList<TableName> qs = new NodeList<>();
        NodeList<ValueExpression> conds = new NodeList<>();
        TableName frm = stw.getFromTable();
        qs.add(new TableName(frm.getCatalog(),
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
            // && binds tighter than ||, so a locked table stops the rewrite even for an inner
            // join; any join type besides INNER and NATURAL stops it too.
            if (j.getJoinType() != JoinType.INNER && j.getJoinType() != JoinType.NATURAL || j.getTable().isLocked()) {
                isRelevant = false;
                break;
            }
            TableName q = j.getTable();
            qs.add(new TableName(q.getCatalog(),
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
        NodeList<Comparison> eqViz = new NodeList<>();
        NodeList<ValueExpression> resiLoose = new NodeList<>();
        JoinRewriter.splitConditions(st.getWhere(), eqViz, resiLoose);
        // Needs at least two tables and one equality predicate split from WHERE.
        if (qs.size() < 2 || eqViz.size() == 0){
            return;
        }
        TableName tna = qs.get(0);
        // Table i+1 is joined on its own ON predicate plus the first unused equality linking it to
        // any of tables 0..i. Example: a, b, c with WHERE a.x=b.y AND c.z=a.w AND a.v>1 puts
        // a.x=b.y on b, c.z=a.w on c, and keeps a.v>1.
        for (int i = 0; i < qs.size() - 1; i++) {
            ValueExpression gf = (ValueExpression) JoinRewriter.joinWithPredicate(conds.get(i), findJoinPredicate(eqViz, 0, i, i+1, qs));
            tna = JoinRewriter.buildJoin(tna, qs.get(i + 1), JoinType.INNER, false, false, gf);
        }
        ValueExpression resiExp = null;
        // Equalities no join consumed go back into WHERE with the rest, ANDed in order; with
        // nothing left, WHERE becomes null.
        resiLoose.addAll(eqViz);

        for(ValueExpression e : resiLoose){
            if (resiExp == null) {
                resiExp = e;
            } else {
                resiExp = new BinaryExpression(resiExp,
                        LogicalOperator.And,
                        e);
            }
        }
        st.setFromTable(tna);
        st.setWhere(resiExp);
    }

    private Comparison findJoinPredicate(NodeList<Comparison> episodes, int l_idx, int r_idx, int ctr_idx, NodeList<TableName> qs) {
                TableName etl = qs.get(ctr_idx);
        for (int k = l_idx; k <= r_idx; k++) {
            Comparison ep = removeMatchingPredicate(episodes, qs.get(k), etl);
            if (ep != null) {
                return ep;
            }
        }
        return null;
    }

    /**
     * Matches by alias in either column order, case-insensitively, and removes the match so each
     * equality is used once. Both sides must be column references.
     */
    private Comparison removeMatchingPredicate(NodeList<Comparison> eqViz, TableName tnj, TableName tna) {
        int epIdx = -1;
        for (int k = 0; k < eqViz.size(); k++) {
            TableName etl = ((ColumnReference) eqViz.get(k).getLeft()).getTable();
            TableName etr = ((ColumnReference) eqViz.get(k).getRight()).getTable();
            if (ConnectorUtils.equalsIgnoreCase(etl.getAlias(), tnj. getAlias())
                    && ConnectorUtils.equalsIgnoreCase(etr.getAlias(), tna.getAlias())){
                epIdx = k;
                break;
            }
            if (ConnectorUtils.equalsIgnoreCase(etl.getAlias(), tna.getAlias())
                    && ConnectorUtils.equalsIgnoreCase(etr.getAlias(), tnj.getAlias())){
                epIdx = k;
                break;
            }
        }
            Comparison ep = null;
            if (epIdx != -1) {
                ep = eqViz.get(epIdx);
                eqViz.remove(epIdx);
            }
            return ep;
    }
}
