package LanneLin;

/**
 * Gives the pages of a query one at a time.
 */
public interface PageSource {

    /** The next page, or null after the last one. */
    PageResult nextPage() throws ApiException;
}
