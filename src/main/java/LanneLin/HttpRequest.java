package LanneLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request to the shop API: URL, headers, accept and content type, and timeout. The
 * credential headers are named in getHeaderNames; they are sent only while credentials are
 * included, and with the token in the query the first one set goes into the query string under
 * the first name of getQueryNames.
 */
public class HttpRequest {

    private final DataRecord options;
    private final List<String> headerNames = new ArrayList<String>();
    private final List<String> queryNames = new ArrayList<String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private boolean includeCredentials;
    private boolean tokenInQuery;
    private String url;
    private int timeout = -1;
    private ResponseErrorHandler errorHandler;

    /**
     * @param request the operation's request record; its "url" is the URL until one is set
     * @param options the request options; "timeout" in seconds, 60 when unset
     */
    public HttpRequest(DataRecord request, DataRecord options) {
        this.options = options;
        this.url = request == null ? null : request.get("url");
    }

    public void setIncludeCredentials(boolean includeCredentials) {
        this.includeCredentials = includeCredentials;
    }

    public List<String> getHeaderNames() {
        return headerNames;
    }

    public List<String> getQueryNames() {
        return queryNames;
    }

    public void setTokenInQuery(boolean tokenInQuery) {
        this.tokenInQuery = tokenInQuery;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setAuthorization(String value) {
        setHeader("Authorization", value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAccept(String accept) {
        setHeader("Accept", accept);
    }

    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    /** In milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Is given a failed reply's status, body and error before the error is thrown. */
    public void setErrorHandler(ResponseErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public ResponseErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public int getTimeout() throws ApiException {
        return timeout > -1 ? timeout : 1000 * ConnectorUtils.toInt(options == null ? null : options.get("timeout"), 60);
    }

    public String getUrl() {
        String name = tokenName();
        if (name == null)
            return url;
        return url + (url.contains("?") ? "&" : "?") + queryNames.get(0) + "="
                + java.net.URLEncoder.encode(headers.get(name), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The headers to send. */
    public Map<String, String> getHeaders() {
        Map<String, String> result = new LinkedHashMap<String, String>(headers);
        for (String name : headerNames) {
            if (!includeCredentials || name.equals(tokenName()))
                result.remove(name);
        }
        return result;
    }

    // the credential header that goes into the query string, or null
    private String tokenName() {
        if (!tokenInQuery || !includeCredentials || queryNames.isEmpty())
            return null;
        for (String name : headerNames) {
            if (headers.get(name) != null)
                return name;
        }
        return null;
    }
}
