/*
 * Turns session listing callbacks into addEntry calls on the inherited receiver, cutting a
 * trailing slash and the session's root path from each path and skipping the root itself. onEntry
 * and onFolder read the root from the session, so setSession must come first.
 */
package LanneLin;

/**
 * Passes session listing callbacks on to the entry receiver.
 */
abstract class AbstractSessionListener<B extends ConnectionSettings, O extends SessionOptions, P extends ProtocolState> extends SessionListenerBase {
	private Session<B, O, P> session;

	public AbstractSessionListener(EntryReceiver target) {
		super(target);
	}

	public void setSession(Session<B, O, P> session) {
		this.session = session;
	}

	@Override
	protected boolean isActive() {
		// False until setSession has been called with a session that is not closed.
		return session != null && !session.isClosed();
	}

	public void onFileFound(final String name, final String date, final String owner, final String group) {
		if (receiver != null)
			receiver.addEntry(name, false, 0L, date, "");
	}

	public void onFileRemoved(String name, String msg) {
	}

	public void onEntry(final String name, final String path, final String details, final long size, final String nameOnly, final String rights, final String daysSinceModified, final String zeroValue, final String owner, final boolean isValid, final boolean matchesCase) {
		if (receiver != null) {
			String pt = path;
			TextBuffer rootPath = new TextBuffer();
			rootPath.setText(session.getRootPath());
			// The root is compared before the trailing slash is cut, so a root "/data/" skips
			// "/data/" but not "/data".
			if (rootPath.textEquals(pt))	// Skip the root path itself
				return;
			boolean isDir = pt.endsWith("/");
			if (isDir)
				pt = pt.substring(0, pt.length() - 1);
			// With root "/data/", path "/data/logs/" sets isDir, becomes "/data/logs", then
			// "logs".
			if (rootPath.length() > 0)
				if (pt.startsWith(rootPath.getText()))
					pt = pt.substring(rootPath.length());
			receiver.addEntry(pt, isDir, size, details, "");
		}
	}

	public void onEntryDetails(final int arg0, final String arg1, final String arg2, final long arg3, final String arg4, final String arg5, final String arg6) {
		// Not supported
	}

	public void onFolder(final String name, final String path) {
		if (receiver != null) {
			String pt = path;
			TextBuffer rootPath = new TextBuffer();
			rootPath.setText(session.getRootPath());
			if (rootPath.textEquals(pt))	// Skip the root path itself
				return;
			boolean isDir = pt.endsWith("/");
			if (isDir)
				pt = pt.substring(0, pt.length() - 1);
			if (rootPath.length() > 0)
				if (pt.startsWith(rootPath.getText()))
					pt = pt.substring(rootPath.length());
			// Folders always report size 0 and empty details, and count as directories only when
			// the path ends in "/".
			receiver.addEntry(pt, isDir, 0L, "", "");
		}
	}

}
