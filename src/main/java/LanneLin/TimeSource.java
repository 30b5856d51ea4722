package LanneLin;

/**
 * The clock the throttling reads: the system time in milliseconds.
 */
public class TimeSource {

    private static final TimeSource INSTANCE = new TimeSource();

    public static TimeSource getInstance() {
        return INSTANCE;
    }

    public long now() {
        return System.currentTimeMillis();
    }
}
