/*
 * Rule that applies only to a query whose GROUP BY holds exactly one item, and then runs a
 * GroupByVisitor over the node and statement, collecting into the shared error list.
 */
package LanneLin;

import java.util.List;

final class EmptyGroupByValidator extends SqlRule {


	public EmptyGroupByValidator(SqlStatement statement, List<Exception> errors) {
		super(RuleId.EmptyGroupBy, statement, errors);
	}

	@Override
	protected void apply(SqlNode node) {
		new GroupByVisitor(null, errors).run(node, statement);
		return;
	}

	@Override
	protected boolean isApplicable(SqlNode node) {
		if (isQuery(node)) {
			QueryExpression queryNode = (QueryExpression) node;
			if(queryNode.getGroupBy() !=null && queryNode.getGroupBy().size()==1)
				return true;
		}

		return false;
	}
}
