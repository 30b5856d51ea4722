/*
 * Declares the callbacks a transfer client raises: status codes, errors, part requests, headers,
 * logs, progress, listings, certificates, redirects and transfer data.
 */
package LanneLin;

public interface TransferEventListener
{
	public abstract void onStatusCode (int p1);

	public abstract void onError (int p1, String p2);

	/**
	 * The boolean[] parameters here and in onServerCertificate are arrays, so an implementation's
	 * writes to them reach the caller.
	 */
	public abstract void onPartRequest (int p1, int p2, boolean[] p3);

	public abstract void onHeader (String p1, String p2);

	public abstract void onLog (int p1, String p2, String p3);

	public abstract void onProgress (
		int p1,
		long p2,
		long p3,
		int p4);

	public abstract void onEntryListed (
		String p1,
		String p2,
		String p3,
		int p4,
		String p5,
		long p6,
		String p7);

	public abstract void onDirectoryEntry (
		String p1,
		String p2,
		String p3,
		int p4);

	public abstract void onServerCertificate (
		byte[] p1,
		String p2,
		String p3,
		String p4,
		boolean[] p5);

	public abstract void onRedirect (String p1);

	public abstract void onEndTransfer (int p1);

	public abstract void onTransfer (
		int p1,
		long p2,
		int p3,
		byte[] p4);

}
