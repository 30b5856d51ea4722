package LanneLin;

/**
 * The column size limits of a connection's data types. Each limit is -1 while unset; a subclass
 * maps a java.sql.Types code to its display size, precision and scale under these limits.
 */
public abstract class TypeLimits {

    /** The limits used where no connection gives its own. */
    public static TypeLimits defaultInstance;

    protected final BaseConnection connection;
    protected int defaultBinaryLength = -1;
    protected int maxBinaryLength = -1;
    protected int numericPrecision = -1;
    protected int booleanLength = -1;
    protected int dateLength = -1;
    protected int timeLength = -1;
    protected int timestampLength = -1;
    /** The longest string the API returns, -1 when it has no limit. */
    protected int maxStringLength = -1;

    protected TypeLimits(BaseConnection connection) {
        this.connection = connection;
    }

    public int getMaxStringLength() {
        return maxStringLength < 0 ? Integer.MAX_VALUE : maxStringLength;
    }

    public abstract int getDisplaySize(int objectType, int initialLimit, boolean iterable);

    protected abstract int getPrecision(int objectType);

    protected abstract int getScale(int objectType);
}
