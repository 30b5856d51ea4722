package LanneLin;

/**
 * DAYOFMONTH passes every call straight to DayFunction, so both return the same results.
 */
public class DayOfMonthFunction extends ScalarFunction {

    private DayFunction delegate = new DayFunction();

    public DayOfMonthFunction() {

        super("DAYOFMONTH", 4, 1, 1);

    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] values) throws Exception {

        return delegate.evaluate(context, values);

    }

}
