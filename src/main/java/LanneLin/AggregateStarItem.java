package LanneLin;

/**
 * The select item COUNT(*).
 */
public class AggregateStarItem extends FunctionExpression {

    public AggregateStarItem(FunctionCall call, String alias) {
        super(call, alias);
    }
}
