package LanneLin;

/**
 * What a relative date range is computed in; the ranges here need nothing from it.
 */
public class DateRangeContext {
}
