package LanneLin;

import java.util.List;

/**
 * @RuleId ReplaceOrLogicalOperatorWithInClause
 */
final class OrToInClauseRule extends SqlRule {
    public OrToInClauseRule(SqlStatement ctx, List<Exception> errors){
        super(RuleId.ReplaceOrLogicalOperatorWithInClause,
                ctx,
                errors);
    }

    /**
     * Failures are recorded in errors rather than thrown to the caller.
     */
    @Override
    protected void apply(SqlNode st) {
        try {
            OrToInRewriter rw = new OrToInRewriter();
            rw.rewrite(new ParsedQuery(st));
        } catch (Exception ex) {
            errors.add(ex);
        }
    }

    /**
     * Applies whenever matchesStatement accepts the statement.
     */
    @Override
    protected boolean isApplicable(SqlNode st){ return matchesStatement(st);  }
}
