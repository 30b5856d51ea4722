package LanneLin;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The pages of an operation's read, as the host engine keeps them: the next page an operation
 * asks for (null when it read the last one), the further pages queued for reading, and iterators
 * over a query's pages.
 */
public class PageProvider {

    private String nextPage;
    private final LinkedList<String> pages = new LinkedList<String>();

    public void setNextPage(String page) {
        nextPage = page;
    }

    public void setNextPageUrl(String page) {
        setNextPage(page);
    }

    public String getNextPage() {
        return nextPage;
    }

    public void addPage(String page) {
        pages.add(page);
    }

    /**
     * Takes the page to read next: the next page asked for, else the first queued one; null when
     * none is left.
     */
    public String takePage() {
        String page = nextPage != null ? nextPage : pages.poll();
        nextPage = null;
        return page;
    }

    /** A reader of the pages of a query whose first page is source. */
    public PageReader createReader(String source) {
        return new PageReader(this, source);
    }

    public PageIterator createIterator(QueryContext query, PageSource source, Hashtable options, PageListener listener) {
        return new PageIterator(source, options);
    }

    public PageIterator createReaderIterator(QueryContext query, PageReader reader, Hashtable options, PageListener listener) {
        return new PageIterator(reader, options);
    }
}
