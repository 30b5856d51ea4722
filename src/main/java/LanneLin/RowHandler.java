package LanneLin;

/**
 * Receives the records a reader reads, one at a time.
 */
public interface RowHandler {

    void processRow(DataItem item) throws ApiException;
}
