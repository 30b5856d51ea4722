/*
 * Relative date range keyed NEXT_YEAR. Its start is midnight on January 1 of the year after a
 * fresh CalendarDate's year, and its end is midnight on January 1 of the year after that; both
 * come back as DATETIME values.
 */
package LanneLin;

class NextYearDates extends RelativeDateRange {
	public NextYearDates(DateRangeContext context) { super(context); }

	@Override
	public String getKey() {
		return "NEXT_YEAR";
	}

	@Override
	public TypedValue getStartDate() {
		CalendarDate cd = new CalendarDate();
		cd.addYears(1);
		cd = new CalendarDate(cd.getYear(), 1, 1, 0, 0, 0);
		return new TypedValue(DataType.DATETIME, DateConverter.getInstance().convert(cd));
	}

	@Override
	public TypedValue getEndDate() {
		CalendarDate cd = new CalendarDate();
		// Adding two years and resetting to January 1 puts the end exactly one year after the
		// start.
		cd.addYears(2);
		cd = new CalendarDate(cd.getYear(), 1, 1, 0, 0, 0);
		return new TypedValue(DataType.DATETIME, DateConverter.getInstance().convert(cd));
	}
}
