package LanneLin;

/**
 * Fetches a feed for a request; the content goes to the request's response.
 */
interface FeedCaller {
    void fetchFeed(FeedRequest request, boolean retried) throws ApiException;
}
