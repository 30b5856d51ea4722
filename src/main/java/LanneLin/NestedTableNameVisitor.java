/*
 * SQL rule that runs a NestedQueryVisitor over each query node it accepts. It accepts every query
 * except a SELECT whose source is a subquery and that lists exactly one table.
 */
package LanneLin;

import java.util.List;

final class NestedTableNameVisitor extends SqlRule {
	public NestedTableNameVisitor(SqlStatement parentStatement, List<Exception> errors) {
		super(RuleId.AppendNestedQueryTableName,parentStatement,errors);
	}

	@Override
	protected void apply(SqlNode node) {
		new NestedQueryVisitor(null, errors).visit(node, statement);
	}

	@Override
	protected boolean isApplicable(SqlNode node) {
		if (!isQuery(node))
			return false;

		QueryExpression query = (QueryExpression)node;
		// All three conditions must hold to skip the node.
		if (query instanceof SelectQuery &&
			query.getSourceTable().isSubquery() &&
			(((SelectQuery)query).getTables().size() == 1))
			return false;

		return true;
	}
}
