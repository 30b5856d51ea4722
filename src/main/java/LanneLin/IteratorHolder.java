package LanneLin;

/**
 * The bulk run a query's page calls read from, kept in the query's state between the calls.
 */
public class IteratorHolder {

    public BulkQueryRunner runner;
}
