package LanneLin;

/**
 * The rewrite and check rules a SqlRule can be.
 */
public enum RuleId {
    ReplaceOrLogicalOperatorWithInClause, EmptyGroupBy, ReplaceByAliasInGroupBy, ReplaceByAliasInOrderBy,
    AppendNestedQueryTableName, RightJoin, DummyTable
}
