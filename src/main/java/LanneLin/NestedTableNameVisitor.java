package LanneLin;

import java.util.List;

final class NestedTableNameVisitor extends StatementVisitorBase {
	public NestedTableNameVisitor(SqlStatement parentStatement, List<Exception> errors) {
		super(VisitorKind.AppendNestedQueryTableName,parentStatement,errors);
	}

	@Override
	protected void visitNode(SqlNode node) {
		// Each eligible node gets a fresh NestedQueryVisitor with no parent statement, sharing
		// this visitor's error list.
		NestedQueryVisitor nestedVisitor = new NestedQueryVisitor(null, errors);
		nestedVisitor.visit(node, statement);
	}

	@Override
	protected boolean isEligible(SqlNode node) {
		if (!isQueryNode(node))
			return false;

		QueryNode ss = (QueryNode)node;
		// A select over exactly one table that is itself a subquery is skipped; every other query
		// node qualifies.
		if (ss instanceof SelectQuery &&
			ss.getSourceTable().isSubquery() &&
			(((SelectQuery)ss).getTables().size() == 1))
			return false;

		return true;
	}
}
