package LanneLin;

/**
 * Where a query's rows go as they are read; handed to the cursor that reads them.
 */
public interface QueryDataSource {
}
