package LanneLin;

import java.util.List;

/**
 * Replaces column aliases in the ORDER BY clause, or in the GROUP BY clause
 * when the mode is ReplaceByAliasInGroupBy.
 */
final class OrderByAliasValidator extends SqlRule
{

    public OrderByAliasValidator(SqlStatement query, List<Exception> errors, RuleId mode) 
    {
		super(mode, query, errors);
	}

	/**
     * Replaces the aliases used in the given statement.
     * @param query parsed statement
     */
    @Override
	protected void apply(SqlNode query) 
    {
        // The clause comes from the mode: GROUPBY only for ReplaceByAliasInGroupBy, ORDERBY
        // otherwise. Problems are collected into the shared errors list.
        new GroupOrderRewriter(null, errors, (id == RuleId.ReplaceByAliasInGroupBy)? ClauseType.GROUPBY : ClauseType.ORDERBY)
        	.run(query, statement);
	}

	@Override
	protected boolean isApplicable(SqlNode node) {
		return usesAliases(node);
	}
}
