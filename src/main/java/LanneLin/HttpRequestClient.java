/*
 * Each send runs one request: it opens a connection on the URL and headers that the HttpRequest
 * computes, writes the post data, and then reads the status, the headers and the body in that
 * order. The last status code and the lower-cased response headers stay readable afterwards. The
 * connection is kept so that close can disconnect it. Call setPostData and setListener before
 * send.
 */
package LanneLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest (JDK HttpURLConnection). The listener gets the status line (onStatusReport),
 * each response header (onDirectory) and the body in chunks (onChunk, type 1). A status of 400 or
 * more is thrown as ApiException "<status> <reason>. <body>" after the body was passed on; the
 * request's error handler, if any, is given the status, body and error first.
 */
public class HttpRequestClient {

    private final HttpRequest request;
    private String postData;
    private HttpEventListener listener;
    /**
     * Keys are lower-cased, so headers that differ only in case share one entry and the last one
     * read wins.
     */
    private final Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
    private int statusCode;
    private HttpURLConnection connection;

    public HttpRequestClient(HttpRequest request) {
        this.request = request;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setListener(HttpEventListener listener) {
        this.listener = listener;
    }

    public void send(String method) throws ApiException {
        try {
            // getUrl may append the credential token as a query parameter.
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(method.toUpperCase());
            // The value is in milliseconds: the options' seconds times 1000, or 60000 when nothing
            // is set. It serves as both the connect timeout and the read timeout.
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            // A body is written only for a non-empty string and a method other than GET;
            // setDoOutput must come before getOutputStream.
            if (!ConnectorUtils.isEmpty(postData) && !"GET".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes(StandardCharsets.UTF_8));
                }
            }
            statusCode = connection.getResponseCode();
            String reason = connection.getResponseMessage();
            if (listener != null)
                listener.onStatusReport("HTTP/1.1", statusCode, reason);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null)
                    continue;
                // Repeated headers arrive as one list and are reported once, comma-joined; for
                // example, two Set-Cookie lines become "a=1, b=2".
                String value = String.join(", ", header.getValue());
                responseHeaders.put(header.getKey().toLowerCase(), value);
                if (listener != null)
                    listener.onDirectory(header.getKey(), value);
            }
            // The error stream can be null when the server sent no body; the error text then ends
            // after the reason phrase.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteAccumulator errorBody = new ByteAccumulator();
            if (in != null) {
                try (in) {
                    byte[] buffer = new byte[8192];
                    long offset = 0;
                    // offset counts the bytes delivered before this chunk; a 10000-byte body gives
                    // one chunk at 0 of 8192 bytes and one at 8192 of 1808 bytes.
                    for (int n; (n = in.read(buffer)) > 0; offset += n) {
                        if (listener != null)
                            listener.onChunk(1, offset, n, Arrays.copyOf(buffer, n));
                        if (statusCode >= 400)
                            errorBody.append(buffer, 0, n);
                    }
                }
            }
            if (statusCode >= 400) {
                // trim drops the trailing space when the body is empty, so "404 Not Found. "
                // becomes "404 Not Found.".
                ApiException error = new ApiException(String.valueOf(statusCode), (statusCode + " " + reason + ". " + errorBody.getText()).trim());
                if (request.getErrorHandler() != null)
                    request.getErrorHandler().handleError(statusCode, errorBody.toByteArray(), error);
                throw error;
            }
        } catch (IOException e) {
            // Only I/O failures are wrapped here; the ApiException thrown above is not an
            // IOException and passes through unchanged.
            throw new ApiException(e);
        }
    }

    /** The response headers, names in lower case. */
    public Hashtable getResponseHeaders() {
        return responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void close() {
        if (connection != null)
            connection.disconnect();
    }
}
