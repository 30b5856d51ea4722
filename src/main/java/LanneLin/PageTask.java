package LanneLin;

import java.util.Hashtable;
import java.util.List;

/**
 * A task that reads the pages of one query through the page provider: open prepares the reading,
 * readPages returns the pages read. The source is what the pages come from (a first page's text
 * or a PageSource); the options go to the provider's iterator.
 */
public abstract class PageTask {

    protected final PageProvider provider;
    protected final QueryContext query;
    protected final Object source;
    protected final Hashtable options;
    /** The settings of the query's connection. */
    protected final ConnectionProperties config;

    public PageTask(PageProvider provider, QueryContext query, Object source, Hashtable options) {
        this.provider = provider;
        this.query = query;
        this.source = source;
        this.options = options;
        this.config = query.getConnection();
    }

    public BaseConnection getSettings() {
        return query.getConnection();
    }

    public abstract void open() throws Exception;

    public abstract List<PageResult> readPages() throws ApiException;
}
