/*
 * Sends a request body with POST and collects the reply through a listener on the HTTP client.
 * readResponse then hands the whole reply to the JSON reader, so it must come after sendQuery.
 * exchange runs both steps in that order and closes the client.
 */
package LanneLin;

/**
 * Posts a GraphQL request body and reads the reply with a JsonStreamReader.
 */
public class GraphQlStream {

    private final HttpRequestClient client;
    private final JsonStreamReader reader;
    private final ByteAccumulator body = new ByteAccumulator();

    public GraphQlStream(HttpRequest request, JsonStreamReader reader) {
        this.client = new HttpRequestClient(request);
        this.reader = reader;
        // Each chunk the client receives is appended to body, so the full reply is held in memory
        // before parsing.
        client.setListener(new RequestEventAdapter() {
            @Override
            public void onChunk(int type, long offset, int length, byte[] data) {
                body.append(data);
            }

            @Override
            public void executeRequest(ExecutionContext context) {
            }
        });
    }

    public void sendQuery(String query) throws ApiException {
        client.setPostData(query);
        client.send("POST");
    }

    public void readResponse() throws ApiException {
        char[] text = body.getText().toCharArray();
        reader.write(text, 0, text.length);
        // Tells the reader that no more input follows, after the whole text has been written in
        // one call.
        reader.finish();
    }

    public void close() {
        client.close();
    }

    /** Sends the body and reads the reply; the client is closed either way. */
    public void exchange(String body) throws ApiException {
        try {
            sendQuery(body);
            readResponse();
        } finally {
            close();
        }
    }
}
