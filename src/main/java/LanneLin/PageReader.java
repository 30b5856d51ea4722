package LanneLin;

/**
 * Reads a query's pages: its first page, then each page queued at the provider.
 */
public class PageReader implements PageSource {

    private final PageProvider provider;
    private String first;

    public PageReader(PageProvider provider, String first) {
        this.provider = provider;
        this.first = first;
    }

    @Override
    public PageResult nextPage() {
        String page = first != null ? first : provider.takePage();
        first = null;
        return page == null ? null : new PageResult(page);
    }
}
