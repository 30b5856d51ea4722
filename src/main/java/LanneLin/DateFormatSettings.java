package LanneLin;

/**
 * The patterns a converter reads or writes date values with ("f" is a fraction digit): format for
 * date-times, dateFormat for dates, timeFormat for times; adjustTimeZone moves a value read with
 * an offset to UTC.
 */
public class DateFormatSettings {

    String format = "yyyy-MM-dd'T'HH:mm:ss.fff";
    String dateFormat = "yyyy-MM-dd";
    String timeFormat = "HH:mm:ss.fff";
    boolean adjustTimeZone = true;

    public DateFormatSettings copy() {
        DateFormatSettings copy = new DateFormatSettings();
        copy.format = format;
        copy.dateFormat = dateFormat;
        copy.timeFormat = timeFormat;
        copy.adjustTimeZone = adjustTimeZone;
        return copy;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setAdjustTimeZone(boolean adjustTimeZone) {
        this.adjustTimeZone = adjustTimeZone;
    }
}
