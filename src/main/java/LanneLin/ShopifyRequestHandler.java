package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs one Shopify HTTP request and streams the JSON body into a JsonResultReader through the
 * listener callbacks below. It turns HTTP failures into provider errors. The fields are
 * overwritten on every call, so concurrent calls on one instance would share them.
 */
public class ShopifyRequestHandler extends RequestEventAdapter {

    private JsonResultReader pager;
    private HttpRequestClient client;
    private Exception failure = null;
    private StreamDecoder decoder;
    /**
     * Filled by onBinaryChunk. Its text is used as the error body when the request fails.
     */
    private ByteAccumulator responseBuffer = new ByteAccumulator();

    public int resultCount = 0;
    public int retryCount = 0;
    /**
     * Used-call count from the last call-limit header, e.g. 32 from "32/40". It is stored per
     * connection so the next request starts from it.
     */
    private Integer callLimit;

    /**
     * Methods for building and executing a shopify request.
     * @param cx the connection context containing the request.
     * @param postData the built Shopify query.
     * @param requestType the request type - GET, POST, PUT, DELETE, etc.
     * @param url the url to use for the request.
     * @param repeatElementXPath the XPath of the element containing the internal content of the request.
     * @param iRoot - optional result root, used when not null.
     * @throws ApiException - if the operation fails.
     */
    public void execute(ExecutionContext cx, String postData, String requestType, String url, String repeatElementXPath, ResponseCallback iRoot) throws ApiException {
        // Same as executeWithHeaders with no custom headers.
        executeWithHeaders(cx, postData, requestType, url, repeatElementXPath, iRoot, new Hashtable());
    }

    /**
     * Methods for building and executing a shopify request.
     * @param cx the connection context containing the request.
     * @param postData the built Shopify query.
     * @param requestType the request type - GET, POST, PUT, DELETE, etc.
     * @param url the url to use for the request.
     * @param repeatElementXPath the XPath of the element containing the internal content of the request.
     * @param iRoot - optional result root, used when not null.
     * @param cxheaders custom headers to use for the request.
     * @throws ApiException - if the operation fails.
     */
    public void executeWithHeaders(ExecutionContext cx, String postData, String requestType, String url, String repeatElementXPath, ResponseCallback iRoot, Hashtable cxheaders) throws ApiException {
        // Must exist before send, because onBinaryChunk feeds every body chunk into it and its
        // output arrives in onChars.
        decoder = new StreamDecoder("UTF8", this);
        // A decode failure or response text kept from an earlier call is not this call's.
        failure = null;
        responseBuffer.reset();

        //The call-limit is kept in the connection variables.
        Object tempLimit = ConnectionVariables.get(cx, "CurrentLimit");

        // An absent value counts as 0. The cast relies on an Integer being stored, which the
        // finally block below does.
        callLimit = tempLimit == null? 0 : (Integer) tempLimit;

        // This piece of code is to prevent the API calls from hitting the call-limit
        if (callLimit >= 39) {
            // At 39 or more used calls the request waits 10000 ms before sending. If the wait
            // fails or is interrupted, the error is ignored and the request still goes ahead.
            try {
                // Waiting for 10 sec if the request limit is reaching the peak
                Object lockObj = new Object();
                // The lock object exists only in this call, so no other code holds it to end the
                // wait early.
                ConnectorUtils.waitOn(lockObj, 10000);
            } catch (Exception xe) {
                //Ignore
            }
        }

        HttpRequest request = ShopifyApiHelper.buildRequest(cx);
        request.setUrl(url);

        client = new HttpRequestClient(request);
        client.setPostData(postData);

        //if the verbosity is below 3 then set the timeout to 10 seconds.
        int verbosity = ConnectorUtils.toInt(cx.getString("verbosity"), 0);
        // At verbosity 3 and above the request keeps its default timeout.
        if (verbosity < 3) {
            request.setTimeout(10000);
        }

        // Must be set before send, or headers and body chunks would not reach this handler.
        client.setListener(this);

        // A new reader is built for each call and fully configured before send, because onChars
        // writes into it as data arrives.
        pager = new JsonResultReader(cx);
        pager.setFlatten(true);
        pager.setMode(JsonResultReader.MODE_DEFAULT);
        pager.setIncludeAttributes(false);
        pager.setIncludeEmpty(false);
        pager.setPathSeparator('.');
        pager.setContentType("application/json; charset=utf-8");

        if (iRoot != null) {
            pager.setRoot(iRoot);
        }

        ArrayList repeatElements = new ArrayList();

        for (int i = 0; i < cx.getCount("repeatelementxpath"); i++) {
            repeatElements.add(cx.getItem("repeatelementxpath", i));
        }

        Hashtable elemMap = new Hashtable();

        //Set up the element map
        for (int i = 0; i < cx.getCount("aggregatexpaths"); i++) {
            // Names are read at the same index as their paths and lower-cased. A second path that
            // normalizes to the same key replaces the earlier name.
            elemMap.put(ConnectorUtils.normalize(cx.getItem("aggregatexpaths", i)), cx.getItem("aggregatenames", i).toLowerCase());
        }

        pager.setAggregates(elemMap);    //Used to set up the element map
        ArrayList subRepeats = new ArrayList();

        for (int i = 0; i < cx.getCount("subRepeatElement"); i++) {
            subRepeats.add(cx.getItem("subRepeatElement", i));
        }

        pager.setSubRepeatElements(subRepeats);
        // Accepts a comma-separated list with spaces trimmed, e.g. "a.b, c" gives "a.b" and "c".
        pager.configure(cxheaders, ConnectorUtils.trimAll(ConnectorUtils.split(repeatElementXPath, ",")), true);

        // Whatever the outcome, the finally block closes the client and writes callLimit back. The
        // next request therefore always sees the latest header count.
        try {
            client.send(requestType);
            // Pagination is read only after a successful send. The "pageprovider" object must be
            // present whenever the flag is true.
            boolean isHeaderPagination = ConnectorUtils.toBoolean(cx.getString("isHeaderLinkPagination"), false);

            if (isHeaderPagination) {
                // With no link header, or no rel="next" entry, null is passed as the next page.
                String linkHeader = (String) client.getResponseHeaders().get("link");
                String nextPageUrl = extractNextPageLink(linkHeader);
                PageProvider pageProvider = (PageProvider) cx.getObject("pageprovider");
                pageProvider.setNextPage(nextPageUrl);
            }
        } catch (ApiException e) {
            Hashtable respHeaders = client.getResponseHeaders();
            // Holds only the start of the body, about the first 1024 bytes.
            String responseText = responseBuffer.getText();
            int httpStatus = client.getStatusCode();
            ParsedQuery query = (ParsedQuery) cx.getObject("query");
            CrudOperation queryType = null;

            if (query != null) {
                queryType = query.getType();
            } else {
                queryType = CrudOperation.UNKNOWN;
            }

            // The checks run in order and the first match decides. A "Not Found." failure without
            // an x-shopid header means the url is not a shop. With that header, it falls through
            // to the later checks.
            if (ConnectorUtils.getMessage(e).contains("Not Found.")) {
                //validate the url
                if (!respHeaders.containsKey("x-shopid")) {
                    throw ErrorFactory.create(httpStatus, "A valid shopify shop with that url was not found.", new Object[0]);
                }
            }

            // Only this exact body is remapped. Any other text falls through.
            if (responseText != null && responseText.equals("{\"errors\":\"[API] Invalid Username provided for Basic Auth API access\"}")) {
                throw ErrorFactory.create(httpStatus, "[API] Invalid AppId provided for Basic Auth API access", new Object[0]);
            }

            //422 and 400 carry validation errors in the response body.
            if (responseText != null && (httpStatus == 422 || httpStatus == 400)) {
                // The error body is parsed by the same reader, so its records become the
                // validation error records.
                pager.parse(responseText);

                if (pager.getCount() > 0) {
                    ArrayList l_errors = pager.getRecords();
                    throwValidationErrors(l_errors);
                } else {
                    throw ErrorFactory.create(httpStatus, ConnectorUtils.format("Validation failed : {0}", "Oops, something went wrong: Unprocessable Entity"), new Object[0]);
                }
            }
            else if (httpStatus == 500) {
                // A 500 is retried up to 4 times, 250 ms apart. A 520 is retryable with the
                // exception's defaults.
                RetryableException shopifyEx = new RetryableException(e);
                shopifyEx.setRetries(4);
                shopifyEx.setRetryDelay(250);
                throw shopifyEx;
            } else if (httpStatus == 520) {
                throw new RetryableException(e);
            } else if (httpStatus == 404 && queryType == CrudOperation.SELECT && respHeaders.containsKey("x-shopid")) {
                // Applies only to SELECT queries against a real shop. With no query in the context
                // the type is UNKNOWN, so the original exception is rethrown.
                throw new ResourceNotFoundException("The resource was not found");
            }

            // Every other failure is rethrown unchanged.
            throw e;

        } finally {
            //Close the connection
            client.close();
            //put the call-limit back in the connection variables
            ConnectionVariables.put(cx, "CurrentLimit", callLimit);
        }

        // onBinaryChunk cannot throw, so a decode failure is stored there and raised here, after
        // the client is closed.
        if (failure != null) {
            throw new ApiException("ShopifyException",ConnectorUtils.getMessage(failure));
        }

        // Read the count before finish.
        resultCount = pager.getCount();
        pager.finish();
    }

    /**
     * Extracts the next page URL from a link header used for pagination.
     * @param linkHeader - the header portion to extract the link from.
     * @return - URL String.
     */
    private String extractNextPageLink(String linkHeader) {
        // A null or empty header gives no next page.
        if (ConnectorUtils.isEmpty(linkHeader)) {
            return null;
        }

        //Split multiple link headers by comma
        String[] links = ConnectorUtils.split(linkHeader, ',');

        // The first entry marked rel="next" wins, e.g. <A>; rel="next", <B>; rel="previous" gives
        // A. Every '<' and '>' in the part before ';' is removed.
        for (String link : links) {
            if (ConnectorUtils.contains(link, "rel=\"next\"", false)) {
                // Extract the URL part before the ;
                String urlPart = ConnectorUtils.replace(ConnectorUtils.split(link, ';')[0], ">", "");
                return ConnectorUtils.replace(urlPart, "<", "");
            }
        }
        return null;
    }

    /**
     * Shopify extension function.
     * @param cx the Shopify extension request.
     * @throws ApiException - if the operation failed.
     */
    @Override
    public void executeRequest(ExecutionContext cx) throws ApiException {
        // A null root leaves the reader's default root in place.
        execute(cx, cx.getString("postdata"), cx.getString("requesttype"), cx.getString("url"), cx.getString("repeatElementXPath"), null);
    }

    /**
     * No-op callbacks.
     */
    @Override
    public void onMessage(int startLine, String respCode) {}
    @Override
    public void onStatus(String arg0, int arg1, String arg2) {}
    @Override
    public void onError(int arg0, String arg1) {}
    @Override
    public void onCode(int arg0) {}
    @Override
    public void onReply(int arg0, String arg1) {}

    /**
     * Capture the request limit.
     * @param header header name to listen to.
     * @param headerValue the value of the header.
     */
    @Override
    public void onDirectory(String header, String headerValue) {
        // The header name is compared ignoring case. A value of "32/40" stores 32, and an
        // unparseable count stores 0.
        if (ConnectorUtils.equalsIgnoreCase(header, "X-Shopify-Shop-Api-Call-Limit")) {
            String limit[] = ConnectorUtils.split(headerValue, "/");
            if (limit != null && limit.length > 0) {
                try {
                    //This is the counter for tracking the accumulated call-limit
                    callLimit = ConnectorUtils.toInt(limit[0], 0);
                } catch (ApiException e) {
                    //Ignore
                    callLimit = 0;
                }
            }
        }
    }

    /**
     * No-op callbacks.
     */
    @Override
    public void onProgress(int arg0, String arg1, String arg2) {}
    @Override
    public void onAuthCheck(String arg0, boolean[] arg1) {}
    @Override
    public void onHostKey(String arg0, String arg1, String arg2, String arg3, String arg4, boolean arg5) {}
    @Override
    public void onVerify(byte[] arg0, String arg1, String arg2, String arg3, boolean[] arg4) {}
    @Override
    public void onFileName(String arg0) {}

    /**
     * No-op callbacks.
     */
    @Override
    public void onSize(int arg0) {}
    @Override
    public void onStatusReport(String arg0, int arg1, String arg2) {}

    /**
     * Receives a chunk of the response body.
     * @param chunkType
     * @param offset
     * @param length
     * @param chunk
     */
    @Override
    public void onChunk(int chunkType, long offset, int length, byte[] chunk) {
        // Only chunks of type 1 are buffered and decoded. Other types are ignored.
        if (chunkType == 1) {
            try {
                //Keep the start of the response for error reporting
                if (responseBuffer.size() < 1024) {
                    // The size is checked before appending, so the buffer can pass 1024 by one
                    // chunk. For example, 1000 plus a 500-byte chunk gives 1500, after which
                    // nothing more is kept.
                    responseBuffer.append(chunk);
                }
                //decoding the response
                decoder.decode(chunk, 0, chunk.length);
            } catch (Exception e) {
                // Later chunks are still decoded. The last failure stored is the one reported.
                failure = e;
            }
        }
    }

    /**
     * Passes decoded characters on to the result reader.
     * @param chars
     * @param offset
     * @param length
     * @throws Exception
     */
    @Override
    public void onChars(char[] chars, int offset, int length) throws Exception {
        pager.write(chars, offset, length);
    }

    /**
     * @return an empty string.
     */
    @Override
    public String getLabel() {
        return "";
    }

    /**
     * Throws an exception listing the validation errors.
     * @param l_errors
     * @throws ApiException
     */
    public void throwValidationErrors(ArrayList<DataItem> l_errors) throws ApiException {
        // Always throws and never returns normally. A record with errors.title = "can't be blank"
        // yields "Validation failed : title => can't be blank". The status code comes from the
        // last request sent by client.
        StringBuilder errorStr = new StringBuilder();

        for (DataItem jsonObject : l_errors) {
            String[] keys = jsonObject.getKeys();
            int recordStart = errorStr.length();

            for (String key : keys) {
                String value = jsonObject.getValue(key);

                if (!ConnectorUtils.isEmpty(value)) {
                    errorStr.append(ConnectorUtils.replace(key, "errors.", ""))
                            .append(" => ")
                            .append(jsonObject.getValue(key))
                            .append(", ");
                }
            }

            if (errorStr.length() > recordStart) {
                // Drop the trailing ", " this record added.
                errorStr.setLength(errorStr.length() - 2);
            }

            //other validation errors
            String[] errors = jsonObject.getArray("errors");

            // Each array entry is used as a key, and its value is appended with no separator.
            for (String error : errors) {
                errorStr.append(jsonObject.getValue(error));
            }
        }

        throw ErrorFactory.create(client.getStatusCode(), ConnectorUtils.format("Validation failed : {0}", new String[]{errorStr.toString()}), new Object[0]);
    }

}
