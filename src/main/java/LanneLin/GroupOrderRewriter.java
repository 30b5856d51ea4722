/*
 * Rewrites GROUP BY or ORDER BY items, as the mode chooses. A column reference that matches a
 * select-list alias is replaced by a column built from that select item with a null alias. visit
 * recurses into both sides of compound queries and visits a select's children first. It then hands
 * the aliased select items to the matcher as targets and runs ExpressionRewriter over each clause
 * item, storing back any item that was replaced.
 */
package LanneLin;

import java.util.List;

final class GroupOrderRewriter extends SqlVisitor<SqlNode> {

	private final ClauseType groupMode;
	private final FieldReferenceMatcher matcher;

	public GroupOrderRewriter(SqlVisitor visitor,
			List<Exception> errors, ClauseType mode) {
		super(visitor, errors);
		this.groupMode = mode;
		matcher = new FieldReferenceMatcher(groupMode);
	}

	@Override
	public void visit(SqlNode node, SqlStatement sql) throws Exception{
		if(!(node instanceof QueryExpression)){
			return;
		}
		if(node instanceof CompoundQuery){
			visit(((CompoundQuery)node).getLeft(), sql);
			visit(((CompoundQuery)node).getRight(), sql);
			return;
		}
		SelectQuery root = (SelectQuery)node;
		// A query without FROM is left unchanged, and its inner queries are not visited either.
		if(root.getFrom()==null){
			return;
		}
		root.accept(new ChildVisitor(this, errors, sql));

		if ( groupMode == ClauseType.GROUPBY
				&& root.getGroupBy().size() == 0) {
			return;
		}
		if(groupMode == ClauseType.ORDERBY
				&& root.getOrderBy().size() == 0){
			return;
		}
		NodeList<SqlExpression> selects = new NodeList<SqlExpression>();
		// Only aliased select items can be matched.
		for(SqlExpression item: root.getColumns()){
			if(item.hasAlias()){
				selects.add(item);
			}
		}

		matcher.setTargets(selects);

		if(groupMode == ClauseType.GROUPBY){
			NodeList groupBy = root.getGroupBy();
			for(int i = 0; i < groupBy.size(); i++){
				SqlNode replacement = ExpressionRewriter.rewrite((SqlNode)groupBy.get(i), null, matcher);
				// Replacement is detected by identity; unchanged items stay where they are.
				if(replacement!=groupBy.get(i)){
					groupBy.set(i, replacement);
				}
			}
			root.setGroupBy(groupBy, root.getHaving());
		}
		if(groupMode == ClauseType.ORDERBY){
			NodeList orderBy = root.getOrderBy();
			for(int i = 0; i < orderBy.size(); i++){
				OrderByItem order = (OrderByItem)orderBy.get(i);
				SqlNode orig = order.getExpression();
				SqlNode replacement =  ExpressionRewriter.rewrite(orig, null, matcher);
				if(replacement!=orig){
					// The new item keeps the original direction, null ordering and collation.
					orderBy.set(i, new OrderByItem(replacement, order.getDirection(), order.getNullOrder(), order.getCollation()));
				}
			}
			root.setOrderBy(orderBy);
		}

	}


	class FieldReferenceMatcher implements NodeReplacer {


		private NodeList<SqlExpression> targets;
		private final ClauseType mode;
		public void setTargets(NodeList<SqlExpression> selects){
			this.targets = selects;
		}
		public FieldReferenceMatcher(ClauseType mode){
			this.mode = mode;
		}
		@Override
		public boolean matches(SqlNode node, SqlNode parent) {
			if(node instanceof ColumnReference){
				// For GROUP BY, only a reference whose parent is null matches, while for ORDER BY
				// a reference matches under any parent.
				if((parent == null && mode == ClauseType.GROUPBY)|| mode == ClauseType.ORDERBY){
					String name = ((ColumnReference)node).getIdentifier();
					for(SqlExpression target: targets){
						// Identifiers are compared case-insensitively, and the first matching
						// target wins.
						if(ConnectorUtils.equalsIgnoreCase(target.getIdentifier(),name)){
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public SqlNode replace(SqlNode node, SqlNode parent) {
			String name = ((ColumnReference)node).getIdentifier();
			for(SqlExpression target: targets){
				if(ConnectorUtils.equalsIgnoreCase(target.getIdentifier(),name)){
					return new ColumnBuilder().column(target).alias(null).build();
				}
			}
			return node;
		}

	}

}
