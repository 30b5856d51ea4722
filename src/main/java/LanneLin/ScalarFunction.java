package LanneLin;

/**
 * A SQL function of one row's values: its name, result type (a java.sql.Types code) and how many
 * arguments it takes.
 */
public abstract class ScalarFunction {
    protected final String name;
    protected final int sqlType;
    protected final int minArgs;
    protected final int maxArgs;

    protected ScalarFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] values) throws Exception;
}
