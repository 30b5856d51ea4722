package LanneLin;

/**
 * The kind of statement a query runs.
 */
public enum CrudOperation {
    UNKNOWN, SELECT, INSERT, UPDATE, DELETE, GETDELETED
}
