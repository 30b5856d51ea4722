package LanneLin;

/**
 * What a ResponseFormatter formats: the response data, and whether it is the last chunk.
 */
public class FormatContext {
    private final ResponseData data;
    private boolean complete;

    public FormatContext(ResponseData data) {
        this.data = data;
    }

    public ResponseData getData() {
        return data;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
