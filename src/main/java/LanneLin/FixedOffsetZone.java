package LanneLin;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A time zone a whole number of hours off a base zone, with no daylight saving time.
 */
public class FixedOffsetZone extends SimpleTimeZone {
    protected static final TimeZone BASE_ZONE = TimeZone.getTimeZone("UTC");

    public FixedOffsetZone(TimeZone base, int hours) {
        super(base.getRawOffset() + hours * 3600000, String.format("GMT%+03d:00", hours));
    }
}
