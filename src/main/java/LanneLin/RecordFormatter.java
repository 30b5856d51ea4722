package LanneLin;

/**
 * Renders a record as text: a header, the record's table and a footer.
 */
interface RecordFormatter {
    String getHeader(DataRecord table, String[] fields) throws ApiException;

    String renderTable(DataRecord table) throws ApiException;

    String getFooter() throws ApiException;
}
