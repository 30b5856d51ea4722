/*
 * DAY checks its one argument's type in a fixed order: Date, then java.time values, then the
 * leading digits of the value's text.
 */
package LanneLin;

import java.sql.Types;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DAY(d): the day of the month of a date, a java.time date or date-time, or text that starts
 * with yyyy-MM-dd; null gives null.
 */
public class DayFunction extends ScalarFunction {
    /**
     * Leading spaces are allowed, and month and day may have one or two digits; lookingAt ignores
     * trailing text such as " 10:20".
     */
    private static final Pattern DATE = Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    public DayFunction() {
        super("DAY", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] values) throws Exception {
        Object value = values[0];
        if (value == null)
            return null;
        if (value instanceof Date) {
            // Calendar uses the default time zone, so a Date near midnight UTC can give the
            // neighbouring day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            return calendar.get(Calendar.DAY_OF_MONTH);
        }
        // A TemporalAccessor with no day field, such as LocalTime, makes get throw.
        if (value instanceof TemporalAccessor)
            return ((TemporalAccessor) value).get(ChronoField.DAY_OF_MONTH);
        Matcher m = DATE.matcher(value.toString());
        if (!m.lookingAt())
            throw new ApiException("InvalidValue", "Not a date: " + value);
        // LocalDate.of checks the date, so "2024-02-30" throws instead of returning 30, while
        // "2024-3-5" gives 5.
        return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                .getDayOfMonth();
    }
}
