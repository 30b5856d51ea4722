package LanneLin;

/**
 * Splits a filter term into its operands.
 */
public class FilterTermParser {

    private FilterTermParser() {
    }

    /**
     * Fills left with the term's column (looked up in table) and right with its value or values;
     * true when the left side is a column of the table and the right side a value. An equality
     * with its column on the right ('Hat' = Title) is read the other way round.
     */
    public static boolean splitOperands(Comparison term, FilterOperand left, FilterOperand right, TableSchema table, FilterOperator oper, Object options) {
        boolean swap = !(term.getLeft() instanceof ColumnReference) && (oper == FilterOperator.EQUAL || oper == FilterOperator.NOT_EQUAL);
        ExpressionHelper.evaluate(swap ? term.getRight() : term.getLeft(), left);
        left.column = left.columnRef == null ? null : table.getColumn(left.columnRef);
        ExpressionHelper.evaluate(swap ? term.getLeft() : term.getRight(), right);
        return left.column != null && (right.value != null || right.values != null || oper == FilterOperator.IS || oper == FilterOperator.IS_NOT);
    }
}
