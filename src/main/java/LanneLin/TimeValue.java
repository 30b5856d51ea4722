package LanneLin;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * A time of day without a date, as a TIME column's text is read ("10:20:30", "10:20:30.250").
 */
public class TimeValue {

    private final LocalTime value;

    public TimeValue(LocalTime value) {
        this.value = value;
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    public int getSecond() {
        return value.getSecond();
    }

    /** The fraction of the second, in milliseconds. */
    public int getFraction() {
        return value.getNano() / 1000000;
    }

    /** Written with a pattern such as "HH:mm:ss.fff" ("f" is a fraction digit). */
    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern.replace('f', 'S')));
    }

    /** "HH:mm:ss", with the milliseconds when there are any (as a mutation sends a TIME value). */
    @Override
    public String toString() {
        return format(getFraction() == 0 ? "HH:mm:ss" : "HH:mm:ss.fff");
    }
}
