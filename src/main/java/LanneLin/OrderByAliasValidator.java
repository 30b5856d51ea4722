package LanneLin;

import java.util.List;

/**
 * Replaces column aliases in the ORDER BY clause, or in the GROUP BY clause
 * when the mode is ReplaceByAliasInGroupBy.
 */
final class OrderByAliasValidator extends AliasValidatorBase
{

    public OrderByAliasValidator(SqlQuery query, List<Exception> errors, AliasMode mode) 
    {
		super(mode, query, errors);
	}

	/**
     * Replaces the aliases used in the given statement.
     * @param query parsed statement
     */
    @Override
	protected void process(SqlStatement query) 
    {
        // The clause comes from the mode: GROUPBY only for ReplaceByAliasInGroupBy, ORDERBY
        // otherwise. Problems are collected into the shared errors list.
        new AliasReplacer(null, this.query, (mode == AliasMode.ReplaceByAliasInGroupBy)? ClauseType.GROUPBY : ClauseType.ORDERBY)
        	.replace(query, errors);
	}

	@Override
	protected boolean canProcess(SqlStatement statement) {
		return usesAliases(statement);
	}
}
