package LanneLin;

/**
 * A select item that calls a function, such as COUNT(Id).
 */
public class FunctionExpression extends SqlExpression {

    public FunctionExpression(FunctionCall call, String alias) {
        super(call, alias);
    }
}
