package LanneLin;

/**
 * Posts a GraphQL request body to the connection's GraphQL address, with its auth, and reads the
 * reply with a ResponseParser into the request's context and error paths.
 */
public class RequestExecutor {

    private final ResponseParser parser;
    private final MutationRequest request;
    private String body;

    public RequestExecutor(ResponseParser parser, MutationRequest request) {
        this.parser = parser;
        this.request = request;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void run() throws ApiException {
        parser.bind(request);
        new GraphQlStream(ShopifyApiHelper.buildRequest(request.getContext()), parser).exchange(body);
    }
}
