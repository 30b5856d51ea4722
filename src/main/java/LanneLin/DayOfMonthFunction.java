/*
 * Defines the DAYOFMONTH scalar function, typed INTEGER, whose evaluation forwards the context and
 * argument array unchanged to a held DayFunction.
 */
package LanneLin;

import java.sql.Types;

public class DayOfMonthFunction extends ScalarFunction {

    private DayFunction delegate = new DayFunction();

    public DayOfMonthFunction() {

        super("DAYOFMONTH", Types.INTEGER, 1, 1);

    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] values) throws Exception {

        return delegate.evaluate(context, values);

    }

}
