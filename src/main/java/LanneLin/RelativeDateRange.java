package LanneLin;

/**
 * A date range named relative to today (NEXT_YEAR, ...): its key and its start and end dates.
 */
public abstract class RelativeDateRange {

    protected final DateRangeContext context;

    protected RelativeDateRange(DateRangeContext context) {
        this.context = context;
    }

    public abstract String getKey();

    public abstract TypedValue getStartDate();

    public abstract TypedValue getEndDate();
}
