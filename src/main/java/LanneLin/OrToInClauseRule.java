/*
 * Runs OrToInRewriter over a ParsedQuery built from the node. Any exception is added to errors
 * instead of being thrown, and matchesStatement decides whether the rule applies.
 */
package LanneLin;

import java.util.List;

/**
 * @RuleId ReplaceOrLogicalOperatorWithInClause
 */
final class OrToInClauseRule extends SqlRule {
    public OrToInClauseRule(SqlStatement statement, List<Exception> errors){
        super(RuleId.ReplaceOrLogicalOperatorWithInClause,
                statement,
                errors);
    }

    @Override
    protected void apply(SqlNode node) {
        try {
            new OrToInRewriter().rewrite(new ParsedQuery(node));
        } catch (Exception ex) {
            errors.add(ex);
        }
    }

    @Override
    protected boolean isApplicable(SqlNode node){ return matchesStatement(node);  }
}
