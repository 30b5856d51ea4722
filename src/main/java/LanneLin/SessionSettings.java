/*
 * Creates a SessionClient with defaults and relays its callbacks to an optional
 * StreamEventListener under different method names. onRowCount goes to onFlags, onRow to onCode,
 * onCell to onEntry, onColumns to onNames, and onData to onData. Each forward is skipped when no
 * listener was given.
 */
package LanneLin;

public class SessionSettings implements SheetCallback {
    private StreamEventListener listener = null;
    private SessionClient settings = null;

    public SessionSettings() {
        this(null);
    }

    public SessionSettings(StreamEventListener listener) {
        this(listener, null);
    }

    public SessionSettings(StreamEventListener listener, Object owner) {
        this.listener = null;
        this.settings = null;
        this.listener = listener;

        // Defaults are an empty host and paths, overwrite and recursive on, and trace off. A
        // ComponentException while setting them is swallowed, and initializing is cleared
        // afterwards.
        try {
            this.settings = new SessionClient(this, owner == null ? this : owner);
            this.settings.initializing = true;
            this.settings.setActive(false);
            this.settings.setRemoteHost("");
            this.settings.setRemotePath("");
            this.settings.setLocalPath("");
            this.settings.setOverwrite(true);
            this.settings.setRecursive(true);
            this.settings.setTrace(false);
        } catch (ComponentException e) {
            ;
        }

        this.settings.initializing = false;
    }

    /**
     * Wraps the checked ComponentException from the client as ComponentRuntimeException.
     */
    public String getSetting(String name) {
        try {
            return this.settings.getSetting(name);
        } catch (ComponentException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    /**
     * The abort array goes to the listener by reference, so its writes are seen by the caller.
     */
    @Override
    public void onRowCount(int cnt, boolean[] abort) {
        if (this.listener != null) {
            this.listener.onFlags(cnt, abort);
        }

    }

    @Override
    public void onRow(int row) {
        if (this.listener != null) {
            this.listener.onCode(row);
        }

    }

    @Override
    public void onCell(String value, int row, int col, String formula, boolean[] abort) {
        if (this.listener != null) {
            this.listener.onEntry(value, row, col, formula, abort);
        }

    }

    @Override
    public void onColumns(String[] names, boolean[] abort) {
        if (this.listener != null) {
            this.listener.onNames(names, abort);
        }

    }

    @Override
    public void onData(byte[] data, String type, long size, int total) {
        if (this.listener != null) {
            this.listener.onData(data, type, size, total);
        }

    }
}
