/*
 * Holds one LocalDateTime and replaces it on change, since LocalDateTime is immutable.
 */
package LanneLin;

import java.time.LocalDateTime;

/**
 * A local calendar date and time, by default now.
 */
public class CalendarDate {

    LocalDateTime value;

    public CalendarDate() {
        value = LocalDateTime.now();
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        // Out-of-range fields such as month 13 throw DateTimeException.
        value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    public void addYears(int years) {
        // A Feb 29 date moved into a non-leap year becomes Feb 28.
        value = value.plusYears(years);
    }

    public int getYear() {
        return value.getYear();
    }
}
