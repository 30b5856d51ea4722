package LanneLin;

/**
 * Stand-in for the file session engine behind SessionSettings, which is not rebuilt here: it
 * keeps its settings and answers config through getSetting (see xj); it connects nowhere and
 * raises no event.
 */
class SessionClient extends SessionBase {
    public boolean initializing;

    SessionClient(SheetCallback events, Object owner) {
        super(events, owner);
    }

    public void setActive(boolean value) throws ComponentException { put("Active", value); }
    public void setTrace(boolean value) throws ComponentException { put("Trace", value); }

    public String getSetting(String name) throws ComponentException {
        return config(name);
    }
}
