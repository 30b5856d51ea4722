package LanneLin;

import java.util.Hashtable;

/**
 * Iterates the pages of a source: waitForNext reads the next page, next returns it. It closes
 * after the last page, or once the page limit (-1: none) is reached.
 */
public class PageIterator {

    private final PageSource source;
    private final Hashtable options;
    private int queueSize;
    private int workerCount;
    private int pageLimit = -1;
    private int pagesRead;
    private ProgressListener progressListener;
    private PageResult current;
    private boolean closed;

    public PageIterator(PageSource source, Hashtable options) {
        this.source = source;
        this.options = options;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public void setWorkerCount(int workerCount) {
        this.workerCount = workerCount;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Reads the next page; false, and closed, when there is none. The timeout is not used: the
     * source answers at once.
     */
    public boolean waitForNext(int timeout) throws ApiException {
        current = pageLimit > -1 && pagesRead >= pageLimit ? null : source.nextPage();
        closed = current == null;
        if (!closed)
            pagesRead++;
        return !closed;
    }

    public PageResult next() {
        return current;
    }
}
