package LanneLin;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/**
 * Converts a column's text values to SQL types. The parser reads text as a value of a type (DATE
 * and TIMESTAMP as DateTimeValue, TIME as TimeValue, numbers, booleans, text cut to its length);
 * the formatter writes a value back as text with the target patterns (a DATE column's dates with
 * dateFormat, other date-times with format, times with timeFormat).
 */
public abstract class ValueConverter {

    protected ColumnInfo column;
    protected final Parser parser = new Parser();
    protected final Formatter formatter = new Formatter();
    private DateFormatSettings target = new DateFormatSettings();
    private DateFormatSettings source = new DateFormatSettings();
    private boolean useRsbTime;

    /** The patterns values are written with; the connection's settings name none, so ISO. */
    public static DateFormatSettings getDestinationFormat(BaseConnection conn) {
        return new DateFormatSettings();
    }

    public static DateFormatSettings readTargetFormat(BaseConnection conn) {
        return getDestinationFormat(conn);
    }

    /** How values are read: ISO-like text, with offsets moved to UTC. */
    public static DateFormatSettings getSourceFormat(BaseConnection conn) {
        return new DateFormatSettings();
    }

    public static DateFormatSettings readSourceFormat(BaseConnection conn) {
        return getSourceFormat(conn);
    }

    /** Whether the comma-separated list holds the item, ignoring case. */
    public static boolean listContains(String list, String item) {
        return ConnectorUtils.contains(ConnectorUtils.splitList(list, true), item, true);
    }

    /** Whether a TIMESTAMP written without an offset is the JVM's local time (else UTC). */
    public void setUseRsbTime(boolean useRsbTime) {
        this.useRsbTime = useRsbTime;
    }

    public void init(ColumnInfo column, DateFormatSettings target, DateFormatSettings source) {
        this.column = column;
        this.target = target;
        this.source = source;
    }

    public void initialize(ColumnInfo column, DateFormatSettings source, DateFormatSettings target) {
        init(column, target, source);
    }

    /** The value as the target SQL type; length is handed on to the parser. */
    public abstract Object convert(String value, int targetType, int length) throws ApiException;

    class Parser {
        /** The text as a value of the SQL type; null for null, and for empty text of a non-text type. */
        public Object parse(String text, int type, int length) throws ApiException {
            boolean textType = type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
            if (text == null || !textType && text.trim().isEmpty())
                return null;
            try {
                switch (type) {
                case Types.DATE, Types.TIMESTAMP -> {
                    DateTimeValue v = useRsbTime && type == Types.TIMESTAMP ? DateTimeValue.parse(text, ZoneId.systemDefault()) : DateTimeValue.parse(text);
                    if (source.adjustTimeZone)
                        v.toUtc();
                    return v;
                }
                case Types.TIME -> { return new TimeValue(LocalTime.parse(text.trim())); }
                case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> { return Integer.valueOf(text.trim()); }
                case Types.BIGINT -> { return Long.valueOf(text.trim()); }
                case Types.REAL, Types.FLOAT, Types.DOUBLE -> { return Double.valueOf(text.trim()); }
                case Types.DECIMAL, Types.NUMERIC -> { return new BigDecimal(text.trim()); }
                case Types.BIT, Types.BOOLEAN -> { return ConnectorUtils.toBoolean(text, false); }
                default -> { return textType && length > 0 && text.length() > length ? text.substring(0, length) : text; }
                }
            } catch (NumberFormatException | DateTimeParseException e) {
                throw ErrorFactory.create("ParseException", "The value '{0}' is not a valid {1}.", text, DataTypes.getTypeName(type));
            }
        }
    }

    class Formatter {
        public String format(Object value) {
            if (value instanceof DateTimeValue)
                return ((DateTimeValue) value).format(column != null && column.getSqlType() == Types.DATE ? target.dateFormat : target.format);
            if (value instanceof TimeValue)
                return ((TimeValue) value).format(target.timeFormat);
            return value == null ? null : value.toString();
        }

        public String convert(Object value) {
            return format(value);
        }
    }
}
