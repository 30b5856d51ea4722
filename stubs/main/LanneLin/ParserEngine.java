package LanneLin;

/**
 * Stand-in for the XML parser engine behind DelegatingHandler, which is not rebuilt here: it
 * keeps its four switches and answers config through lookupProperty (see xj); it parses nothing
 * and raises no event.
 */
class ParserEngine extends xj {
    public boolean configuring;

    ParserEngine(ParseEventHandler events, Object owner) {
        super(events, owner);
    }

    public void setValidating(boolean value) throws ComponentException { put("Validating", value); }
    public void setNamespaceAware(boolean value) throws ComponentException { put("NamespaceAware", value); }
    public void setBufferSize(int value) throws ComponentException { put("BufferSize", value); }
    public void setIgnoreWhitespace(boolean value) throws ComponentException { put("IgnoreWhitespace", value); }

    public String lookupProperty(String name) throws ComponentException {
        return config(name);
    }
}
