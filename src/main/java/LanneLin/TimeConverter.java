package LanneLin;

import java.sql.Types;

/**
 * The converter of a TIME column: as DateConverter, but when TIME is one of the connection's
 * KeepRawStringDataTypes a value asked for as text is handed back as written.
 */
class TimeConverter extends DateConverter
{
	@Override
	public Object convert(final String str, final int targetType, final int length) throws ApiException
	{
		if (keepRawString && targetType == Types.VARCHAR)
			return str;
		return super.convert(str, targetType, length);
	}
}
