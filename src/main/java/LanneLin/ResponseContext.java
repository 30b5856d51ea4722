package LanneLin;

import java.io.OutputStream;

/**
 * The response being written: its stream (may be null) and its data.
 */
public class ResponseContext {
    public OutputStream outputStream;
    private final ResponseData responseData;

    public ResponseContext(OutputStream outputStream, ResponseData responseData) {
        this.outputStream = outputStream;
        this.responseData = responseData;
    }

    public ResponseData getResponseData() {
        return responseData;
    }
}
