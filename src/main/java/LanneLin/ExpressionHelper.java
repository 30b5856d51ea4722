package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads filter operands out of expressions, and the operators a column allows.
 */
public class ExpressionHelper {

    private static final String[] SYMBOLS = {"=", "<>", "IN", "IS", "IS NOT", "<", "<=", ">", ">="};

    private ExpressionHelper() {
    }

    /**
     * Fills operand from the expression: a column gives columnRef, a literal its value (a NULL
     * none), a list of literals the values. Returns the operand.
     */
    public static Object evaluate(Object expression, FilterOperand operand) {
        if (expression instanceof ColumnReference) {
            operand.columnRef = ((ColumnReference) expression).getColumnName();
        } else if (expression instanceof TypedValue) {
            operand.value = ((TypedValue) expression).getText();
        } else if (expression instanceof List) {
            List<String> values = new ArrayList<String>();
            for (Object item : (List) expression)
                values.add(item instanceof TypedValue ? ((TypedValue) item).getText() : String.valueOf(item));
            operand.values = values;
        }
        return operand;
    }

    /**
     * Whether a column's comma-separated list of operator symbols ("=,IN,<=") holds op; a column
     * without a list allows every operator.
     */
    public static boolean supportsOperator(String supportedOperators, FilterOperator op) {
        if (ConnectorUtils.isEmpty(supportedOperators))
            return true;
        return ConnectorUtils.contains(ConnectorUtils.trimAll(ConnectorUtils.split(supportedOperators, ",")), SYMBOLS[op.ordinal()], true);
    }
}
