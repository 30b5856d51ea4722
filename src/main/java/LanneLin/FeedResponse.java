package LanneLin;

/**
 * The fetched feed: text, or bytes when no encoding applies. It attaches itself to its request.
 */
class FeedResponse {
    private Object content;

    FeedResponse(FeedRequest request) {
        request.response = this;
    }

    public void setContent(String text) {
        content = text;
    }

    public void setContent(byte[] data) {
        content = data;
    }

    public Object getContent() {
        return content;
    }

    /** The feed's error code; null, as nothing reports a feed error. */
    public String getErrorCode() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }
}
