package LanneLin;

public class SessionSettings implements SheetCallback {
    private StreamEventListener listener = null;
    private SessionClient settings = null;

    public SessionSettings() {
        this(null);
    }

    public SessionSettings(StreamEventListener var1) {
        this(var1, null);
    }

    /**
     * Same shape as the storage wrapper: the second argument defaults to this, and defaults are
     * applied while initializing is true.
     */
    public SessionSettings(StreamEventListener var1, Object var2) {
        this.listener = null;
        this.settings = null;
        this.listener = var1;

        try {
            this.settings = new SessionClient(this, var2 == null ? this : var2);
            this.settings.initializing = true;
            this.settings.setActive(false);
            this.settings.setRemoteHost("");
            this.settings.setRemotePath("");
            this.settings.setLocalPath("");
            this.settings.setOverwrite(true);
            this.settings.setRecursive(true);
            this.settings.setTrace(false);
        } catch (ComponentException var4) {
            // Any ComponentException while applying defaults is dropped. The settings after the
            // failing one keep whatever value the client started with.
            ;
        }

        this.settings.initializing = false;
    }

    /**
     * Lookup failures surface as ComponentRuntimeException.
     */
    public String getSetting(String var1) {
        try {
            return this.settings.getSetting(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Each callback is forwarded only when a listener is set; otherwise the event is ignored.
     */
    @Override
    public void onRowCount(int var1, boolean[] var2) {
        if (this.listener != null) {
            this.listener.onFlags(var1, var2);
        }

    }

    @Override
    public void onRow(int var1) {
        if (this.listener != null) {
            this.listener.onCode(var1);
        }

    }

    @Override
    public void onCell(String var1, int var2, int var3, String var4, boolean[] var5) {
        if (this.listener != null) {
            this.listener.onEntry(var1, var2, var3, var4, var5);
        }

    }

    @Override
    public void onColumns(String[] var1, boolean[] var2) {
        if (this.listener != null) {
            this.listener.onNames(var1, var2);
        }

    }

    @Override
    public void onData(byte[] var1, String var2, long var3, int var5) {
        if (this.listener != null) {
            this.listener.onData(var1, var2, var3, var5);
        }

    }
}
