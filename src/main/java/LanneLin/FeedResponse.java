package LanneLin;

/**
 * The fetched feed: text, or bytes when no encoding applies. It attaches itself to its request.
 */
class FeedResponse {
    private Object content;
    private String errorCode;
    private String errorMessage;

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

    /** The feed's error code, or null when the feed reported none. */
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
