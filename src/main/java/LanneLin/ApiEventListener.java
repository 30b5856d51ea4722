/*
 * Callback contract for an API component's events: secure data, text, binary chunks with a
 * position and block size, channel close, errors, response and status codes, file entries and
 * trailers.
 */
package LanneLin;

public interface ApiEventListener {

	public void onSecureData( byte [] SecureData, String arg1_DataMode, String arg2_StartOption, String arg3_ConnectionName, boolean[] IsLast);
    public void onText( String Text);
    public void onBinaryChunk( int arg1_FileType, long arg2_Position, int arg3_MaxBlockSize, byte [] arg4_Data);
    public void onClose( int arg1_ChannelId);
    public void onError(String arg1_DoString1, int arg2_Code, String arg3_DataToProcess );
    public void onResponseCode( int arg1_Code1);
    public void onFileEntry( String arg1_UserName, String arg2_RealName, boolean arg3_Stat, long arg4_B, String arg5_SizeEntry);
    public void onStatusMessage( int arg1_Code1, String arg2_Response);
    public void onTrailer( int arg1_lStatusCode, String arg2_HandlerResponse);
}
