/*
 * Builds and runs string-to-date converters for DATE, TIME and TIMESTAMP columns. create reads the
 * source and destination format settings and flags from the connection, and picks a converter for
 * the column's SQL type. It adjusts a copy of one format, calls init, and chooses the value
 * returned for empty input. convert then dispatches on the column's source type and the requested
 * target type, parsing through the inherited parser and formatting through the inherited
 * formatter.
 */
package LanneLin;

import java.sql.Types;

/**
 * DateConverter.java This class converts s string to a date.
 */
class DateConverter extends ValueConverter
{

	/**
	 * Creates the converter for the given column.
	 */
	public static DateConverter create(final BaseConnection connTmpl, final ColumnInfo field) throws ApiException
	{
		if (connTmpl == null)
		{
			throw new IllegalArgumentException("Parameter conn is null");
		}
		DateFormatSettings toDestFormat = getDestinationFormat(connTmpl);
		DateFormatSettings toSrcFormat = getSourceFormat(connTmpl);
		final boolean minDate = connTmpl.getBoolean("MinimumDateTime", false);
		DateConverter result = null;

		// Only these three SQL types assign result; for any other type result stays null when init
		// is reached.
		switch (field.getSqlType())
		{

		case Types.DATE:

			result = new DateConverter();
			// The pattern is changed on a copy, not on the object returned by
			// getDestinationFormat.
			toDestFormat = toDestFormat.copy();
			toDestFormat.setFormat("yyyy-MM-dd");
			toDestFormat.setDateFormat("yyyy-MM-dd");
			break;

		case Types.TIME:

			// TIME columns get a TimeConverter, whose keepRawString flag is set when the
			// KeepRawStringDataTypes list contains TIME.
			result = new TimeConverter();
			toDestFormat = toDestFormat.copy();
			toDestFormat.setFormat("HH:mm:ss.fff");
			toDestFormat.setTimeFormat("HH:mm:ss.fff");

			final String keepRawStringDataTypes = connTmpl
					.getString("KeepRawStringDataTypes");
			result.keepRawString = listContains(keepRawStringDataTypes,
					"TIME");

			break;

		case Types.TIMESTAMP:
			result = new DateConverter();

			result.setUseRsbTime(connTmpl.getFlag(Setting.UseRSBTime,
					false));

			// When useIndependentTime is set, time zone adjustment is turned off on a copy of the
			// source format for this column only.
			if (ConnectorUtils.toBoolean(field.getAttribute("useIndependentTime"), false))
			{
				toSrcFormat = toSrcFormat.copy();
				toSrcFormat.setAdjustTimeZone(false);
			}

			break;
		}
		result.init(field, toDestFormat, toSrcFormat);

		// MinimumDateTime forces MIN_DATE for empty input; otherwise nullable columns get null and
		// non-nullable ones get MIN_DATE.
		if (minDate)
		{
			result.emptyValue = MIN_DATE;
		}
		else if (field != null)
		{
			result.emptyValue = field.isNullable() ? null : MIN_DATE;
		}

		return result;
	}

	private static final DateConverter INSTANCE = new DateConverter();

	/**
	 * A converter of no column, for calendar dates.
	 */
	public static DateConverter getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The date and time of a calendar date.
	 */
	public DateTimeValue convert(final CalendarDate date)
	{
		// Milliseconds come from integer division of the nanoseconds, e.g. 123456789 ns gives 123
		// ms.
		return new DateTimeValue(date.value.getYear(), date.value.getMonthValue(), date.value.getDayOfMonth(),
				date.value.getHour(), date.value.getMinute(), date.value.getSecond(), date.value.getNano() / 1000000);
	}

	// The earliest date value.
	private static DateTimeValue MIN_DATE = new DateTimeValue(1, 1, 1, 0, 0, 0, 0);
	// The value to be used when parsing empty strings.
	private DateTimeValue emptyValue;
	protected boolean keepRawString;

	/**
	 * Converts the string to the target SQL type.
	 * 
	 * @param str
	 *            the value to convert
	 * @param targetType
	 *            the target SQL type
	 * @param length
	 *            passed on to the parser
	 * @return the converted value
	 * @exception ApiException
	 *                if the value cannot be converted
	 */
	@Override
	public Object convert(final String str, final int targetType,
			final int length) throws ApiException
	{
		final int srcType = column.getSqlType();

		// A VARCHAR target is parsed as the column's own SQL type and then turned back into a
		// string by formatter.
		if (targetType == Types.VARCHAR)
		{
			final Object dateObj = parser.parse(str, srcType,
					length);
			return formatter.format(dateObj);
		}

		// A TIMESTAMP read as TIME keeps only the clock fields, on the date 0001-01-01. This case
		// is tested before the empty-string check, and a null parse result yields emptyValue.
		if (srcType == Types.TIMESTAMP && targetType == Types.TIME)
		{
			final DateTimeValue value = (DateTimeValue) parser.parse(str, Types.TIMESTAMP,
					length);
			if (value == null)
				return emptyValue;
			final DateTimeValue result = new DateTimeValue(1, 1, 1, value.getHour(), value.getMinute(),
					value.getSecond(), value.getFraction());
			result.setKind(2);
			return result;

		}
		else if (ConnectorUtils.isEmpty(str))
		{
			return emptyValue;
		}
		else if (srcType == Types.DATE && targetType == Types.TIMESTAMP)
		{

			return parser.parse(str, Types.DATE,
					length);
		}
		else if (srcType == Types.TIME && targetType == Types.TIMESTAMP)
		{
			final Object result = parser.parse(str, Types.TIME,
					length);
			if (result instanceof DateTimeValue)
			{
				final DateTimeValue time = (DateTimeValue) result;
				// A time-only value is placed on 1900-01-01 so it can be returned as a timestamp,
				// e.g. 13:45:10 becomes 1900-01-01 13:45:10.
				return new DateTimeValue(1900, 1, 1, time.getHour(), time.getMinute(),
						time.getSecond(), time.getFraction());
			}
			else if (result instanceof TimeValue)
			{
				final TimeValue time = (TimeValue) result;
				return new DateTimeValue(1900, 1, 1, time.getHour(), time.getMinute(),
						time.getSecond(), time.getFraction());
			}
			else
			{
				// Any other parse result, null included, is returned unchanged.
				return result;
			}
		}
		else if ((srcType == Types.TIME)
				&& (targetType == Types.DATE))
		{
			throw ErrorFactory.create("ParseException",
					"The conversion from time to DATE is unsupported.", new Object[0]);
		}
		else
		{
			return parser.parse(str, targetType,
					length);
		}
	}

}
