package LanneLin;

/**
 * One page read: the page's address or token.
 */
public class PageResult {

    private final String page;

    public PageResult(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
