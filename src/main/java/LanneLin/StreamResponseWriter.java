/*
 * Formats response data through a ResponseFormatter and writes the resulting text to the response
 * output stream. writeChunk formats a part marked as incomplete, and writeAll formats the whole
 * response. Text collects in pending and is flushed at once. When outputStream is null, the text
 * is dropped but pending is still cleared.
 */
package LanneLin;

public class StreamResponseWriter
    implements ResponseWriter
{

    private ResponseFormatter formatter = null;
    private StringBuffer pending = new StringBuffer();

    public StreamResponseWriter(ResponseFormatter formatter)
    {
        this.formatter = formatter;
    }

    @Override
    public void writeChunk(ResponseContext response, ResponseData responseData)
            throws ApiException
    {
        FormatContext operationChunk = new FormatContext(responseData);
        // Marks this part as incomplete, so the formatter treats it as one chunk among several.
        operationChunk.setComplete(false);
        String formattedValue = formatter.format(operationChunk);
        if(formattedValue != null && !formattedValue.equals(""))
        {
            pending.append(formattedValue);
            // Null or empty formatted output writes nothing.
            flushPending(response);
        }
    }

    private void flushPending(ResponseContext response)
            throws ApiException
    {
        try
        {
            byte[] pendingData = ByteStrings.encode(pending.toString());
            if(response.outputStream != null)
            {
                response.outputStream.write(pendingData);
                response.outputStream.flush();
            }
            // pending is cleared only after a successful write. If the write throws, its text
            // stays in pending and goes out at the start of the next flush.
            pending = new StringBuffer();
        }
        catch(Exception e)
        {
            // Any failure from encoding or writing is reported as an ApiException that includes
            // the described error.
            throw new ApiException("rsb:repsonse", "Unable to write to the response.The write failed because of the following error."+
                    ErrorMessages.describe(e));
        }
    }

    @Override
    public void writeAll(ResponseContext response)
            throws ApiException
    {
        String formattedValue = formatter.formatAll(new FormatContext(response.getResponseData()), null);
        if(formattedValue != null && !formattedValue.equals(""))
        {
            pending.append(formattedValue);
            flushPending(response);
        }
    }

}
