package LanneLin;

/**
 * A filter on a nested object's path, such as an object that must exist; it names the object.
 */
public class PathFilterTerm extends Comparison {

    public PathFilterTerm(ValueExpression operand, FilterOperator operator, Object right) {
        super(operand, operator, right);
    }

    public ValueExpression getOperand() {
        return getLeft();
    }
}
