package LanneLin;

/**
 * Writes formatted response data to a response.
 */
public interface ResponseWriter {
    void writeChunk(ResponseContext response, ResponseData responseData) throws ApiException;

    void writeAll(ResponseContext response) throws ApiException;
}
