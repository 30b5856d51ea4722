package LanneLin;

/**
 * StatusListener interface is used to notify of status
 * messages and progress. See methods onProgress
 * and onMessage.
 */
public interface StatusListener {
	/**
	 * Receives progress as a byte count together with a percentage.
	 */
	void onProgress(long bytes, int percent);
	void onMessage(int aStatusCode, String aMessage);
}
