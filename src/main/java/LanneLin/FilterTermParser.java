package LanneLin;

/**
 * Splits a filter term into its operands.
 */
public class FilterTermParser {

    private FilterTermParser() {
    }

    /**
     * Fills left with the term's column (looked up in table) and right with its value or values;
     * true when the left side is a column of the table and the right side a value.
     */
    public static boolean splitOperands(Comparison term, FilterOperand left, FilterOperand right, TableSchema table, FilterOperator oper, Object options) {
        ExpressionHelper.evaluate(term.getLeft(), left);
        left.column = left.columnRef == null ? null : table.getColumn(left.columnRef);
        ExpressionHelper.evaluate(term.getRight(), right);
        return left.column != null && (right.value != null || right.values != null || oper == FilterOperator.IS || oper == FilterOperator.IS_NOT);
    }
}
