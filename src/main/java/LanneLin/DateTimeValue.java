package LanneLin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time with its UTC offset (UTC when the text gives none), read from ISO-like text
 * ("2024-03-15", "2024-03-15T10:20:30", "2024-03-15 10:20:30-04:00") and written with a pattern
 * ("yyyy-MM-dd'T'HH:mm:ssZ"; "f" is a fraction digit, "zzz" the offset as +hh:mm).
 */
public class DateTimeValue {

    private OffsetDateTime value;
    private int kind;

    private DateTimeValue(OffsetDateTime value) {
        this.value = value;
    }

    /** A date and time in UTC; the fraction is in milliseconds. */
    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int fraction) {
        this(OffsetDateTime.of(year, month, day, hour, minute, second, fraction * 1000000, ZoneOffset.UTC));
    }

    public static DateTimeValue parse(String text) throws ApiException {
        String s = ConnectorUtils.trim(text);
        try {
            if (s != null && s.length() == 10)
                return new DateTimeValue(LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC));
            s = s.replace(' ', 'T');
            if (s.matches(".*([+-]\\d\\d:?\\d\\d|Z)$"))
                return new DateTimeValue(OffsetDateTime.parse(s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")));
            return new DateTimeValue(LocalDateTime.parse(s).atOffset(ZoneOffset.UTC));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new ApiException("500", "The value '" + text + "' is not a valid date and time.");
        }
    }

    /**
     * As parse(text); the flags do not change how the ISO-like forms above are read.
     */
    public static DateTimeValue parse(String text, boolean exact, boolean utc) throws ApiException {
        return parse(text);
    }

    /** As parse(text); a value written without an offset is taken in the given zone. */
    static DateTimeValue parse(String text, ZoneId unzoned) throws ApiException {
        DateTimeValue parsed = parse(text);
        if (!text.trim().matches(".*([+-]\\d\\d:?\\d\\d|Z)$"))
            parsed.value = parsed.value.toLocalDateTime().atZone(unzoned).toOffsetDateTime();
        return parsed;
    }

    /** Moves the value to UTC, keeping its instant. */
    void toUtc() {
        value = value.withOffsetSameInstant(ZoneOffset.UTC);
    }

    /** Moves the value by a number of seconds. */
    public void shift(int seconds) {
        value = value.plusSeconds(seconds);
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public String format(String pattern) {
        String javaPattern = pattern.replaceAll("z{3,}", "xxx").replace('f', 'S');
        return value.format(DateTimeFormatter.ofPattern(javaPattern));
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

    /** A tag for what the value stands for, set by its maker (DateConverter marks a time of day as 2). */
    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    /** "yyyy-MM-dd HH:mm:ss", with the milliseconds when there are any. */
    @Override
    public String toString() {
        return format(getFraction() == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.fff");
    }
}
