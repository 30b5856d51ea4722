package LanneLin;

public class SessionSettings implements SessionEvents {
    private SessionListener listener = null;
    private SessionClient settings = null;

    public SessionSettings() {
        this((SessionListener)null);
    }

    public SessionSettings(SessionListener var1) {
        this(var1, (Object)null);
    }

    /**
     * Same shape as the storage wrapper: the second argument defaults to this, and defaults are
     * applied while initializing is true.
     */
    public SessionSettings(SessionListener var1, Object var2) {
        this.listener = null;
        this.settings = null;
        this.listener = var1;

        try {
            this.settings = new SessionClient(this, var2 == null ? this : var2);
            this.settings.initializing = true;
            this.settings.setActive(false);
            ((SessionBase)this.settings).setRemoteHost("");
            ((SessionBase)this.settings).setRemotePath("");
            ((SessionBase)this.settings).setLocalPath("");
            ((SessionBase)this.settings).setOverwrite(true);
            ((SessionBase)this.settings).setRecursive(true);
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
    public void onStatusCheck(int var1, boolean[] var2) {
        if (this.listener != null) {
            this.listener.onStatusCheck(var1, var2);
        }

    }

    @Override
    public void onStatus(int var1) {
        if (this.listener != null) {
            this.listener.onStatus(var1);
        }

    }

    @Override
    public void onPrompt(String var1, int var2, int var3, String var4, boolean[] var5) {
        if (this.listener != null) {
            this.listener.onPrompt(var1, var2, var3, var4, var5);
        }

    }

    @Override
    public void onHeaders(String[] var1, boolean[] var2) {
        if (this.listener != null) {
            this.listener.onHeaders(var1, var2);
        }

    }

    @Override
    public void onDataReceived(byte[] var1, String var2, long var3, int var5) {
        if (this.listener != null) {
            this.listener.onDataReceived(var1, var2, var3, var5);
        }

    }
}
