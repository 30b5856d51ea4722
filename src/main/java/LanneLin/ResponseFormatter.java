package LanneLin;

/**
 * Turns response data into text: one chunk, or the whole response.
 */
public interface ResponseFormatter {
    String format(FormatContext context) throws ApiException;

    String formatAll(FormatContext context, Object options) throws ApiException;
}
