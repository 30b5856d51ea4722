package LanneLin;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a date: "s" is the sortable form yyyy-MM-ddTHH:mm:ss, any other text a SimpleDateFormat
 * pattern.
 */
class DateText {
    private final Date date;

    DateText(Date date) {
        this.date = date;
    }

    String format(String style) {
        return new SimpleDateFormat("s".equals(style) ? "yyyy-MM-dd'T'HH:mm:ss" : style).format(date);
    }
}
