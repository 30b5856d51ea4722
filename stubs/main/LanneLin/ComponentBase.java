package LanneLin;

/**
 * Stand-in for the component engine behind EventForwarder, which is not rebuilt here: it keeps
 * its five settings and answers config through evaluate (see xj); it raises no event.
 */
class ComponentBase extends xj {
    public boolean suppressEvents;

    ComponentBase(ParseEventHandler events, Object owner) {
        super(events, owner);
    }

    public void setEnabled(boolean value) throws ComponentException { put("Enabled", value); }
    public void setIndex(int value) throws ComponentException { put("Index", value); }
    public void setName(String value) throws ComponentException { put("Name", value); }
    public void setMode(int value) throws ComponentException { put("Mode", value); }
    public void setValue(String value) throws ComponentException { put("Value", value); }

    public String evaluate(String name) throws ComponentException {
        return config(name);
    }
}
