package LanneLin;

/**
 * Restricts the columns of an operation's output to those its request selects.
 */
public interface ColumnRestriction {

    /** Reads the restriction from the request and operation the cursor stands on. */
    void prepare(Cursor cursor) throws ApiException;
}
