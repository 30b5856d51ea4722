package LanneLin;

/**
 * A table joined to what precedes it: " INNER JOIN t ON c", or ", t" for an INNER join with
 * no condition.
 */
public class JoinItem extends SqlNode {
    private final JoinType joinType;
    private final TableName table;
    private final ValueExpression predicate;

    public JoinItem(JoinType joinType, TableName table, ValueExpression predicate) {
        this.joinType = joinType;
        this.table = table;
        this.predicate = predicate;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public TableName getTable() {
        return table;
    }

    public ValueExpression getPredicate() {
        return predicate;
    }

    /** The text to append after the preceding table. */
    @Override
    public String toString() {
        if (joinType == JoinType.INNER && predicate == null)
            return ", " + table;
        return " " + joinType + " JOIN " + table + (predicate != null ? " ON " + predicate : "");
    }
}
