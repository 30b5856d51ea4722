/*
 * Adapts a ParserEngine to a ParseEventSink. The constructor builds the engine with this object as
 * its event handler and configures it once. Each callback method then passes its arguments
 * unchanged to the sink, or does nothing when no sink was given. getProperty lets callers query
 * the engine afterwards. The sink is fixed at construction, so one instance serves one consumer
 * for its whole life.
 */
package LanneLin;

public class DelegatingHandler implements ParseEventHandler {

    /**
     * Created in the three-argument constructor, which the other two constructors reach;
     * getProperty depends on it.
     */
    private ParserEngine parser = null;

    /**
     * Target of every forwarded event. It may be null, in which case each callback does nothing,
     * and it is only assigned in the constructor.
     */
    private ParseEventSink handler = null;

    /**
     * With no sink, every event the engine reports to this object is dropped; the engine is still
     * created and configured.
     */
    public DelegatingHandler() {
        this(null);
    }

    /**
     * Chains to the full constructor with a null owner, so the engine's owner becomes this
     * handler.
     */
    public DelegatingHandler(ParseEventSink handler) {
        this(handler, null);
    }

    /**
     * The engine reports back to this object, and a null owner is replaced by this.
     * configuring brackets the setup calls and is cleared afterwards; validation, namespaces,
     * buffering and whitespace skipping are all turned off, and a ComponentException during setup is
     * not propagated.
     */
    public DelegatingHandler(ParseEventSink handler, Object owner) {
        this.handler = handler;
        try {
            this.parser = new ParserEngine(this,(owner == null ? this : owner));
            this.parser.configuring = true;
            this.parser.setValidating(false);
            this.parser.setNamespaceAware(false);
            this.parser.setBufferSize(0);
            this.parser.setIgnoreWhitespace(false);
        }catch(ComponentException ex){

        }
        // Outside the try, so the configuring flag is cleared even when one of the setter calls
        // throws ComponentException.
        this.parser.configuring = false;
    }

    /**
     * Wraps the checked ComponentException in ComponentRuntimeException so callers need not declare it.
     */
    public String getProperty(String text) {
        try {
            return parser.lookupProperty(text);
        } catch(ComponentException ex){
            throw new ComponentRuntimeException(ex);
        }
    }

    /**
     * Every callback below follows the same pattern: a null check on the sink, then a call with
     * the identical argument list in the same order.
     */
    @Override
    public void onOpenTag(String name, String attributes, int c, String prefix) {
        if (handler != null) {
            handler.onOpenTag( name, attributes, c, prefix);
        }
    }

    @Override
    public void onPi(String target, String data, String encoding) {
        if (handler != null) {
            handler.onPi(target, data, encoding);
        }
    }

    @Override
    public void onBegin() {
        if (handler != null) {
            handler.onBegin();
        }
    }

    @Override
    public void onCloseTag(String uri, String tag, int c, String attributes) {
        if (handler != null) {
            handler.onCloseTag(uri, tag, c, attributes);
        }
    }

    @Override
    public void onCode(int kind, String data) {
        if (handler != null) {
            handler.onCode(kind, data);
        }
    }

    @Override
    public void onPair(String contents, String encoding) {
        if (handler != null) {
            handler.onPair(contents, encoding);
        }
    }

    @Override
    public void onNotation(String name, String publicId, String systemId, String encoding) {
        if (handler != null) {
            handler.onNotation(name, publicId, systemId, encoding);
        }
    }

    @Override
    public void onDoctype(String root, String publicId, String systemId) {
        if (handler != null) {
            handler.onDoctype(root, publicId, systemId);
        }
    }

    @Override
    public void onEntityDecl(String name, String publicId, String systemId) {
        if (handler != null) {
            handler.onEntityDecl(name, publicId, systemId);
        }
    }

    @Override
    public void onText(String name) {
        if (handler != null) {
            handler.onText(name);
        }
    }

    @Override
    public void onEntity(String resolution, String entity, String encoding, String message) {
        if (handler != null) {
            handler.onEntity(resolution, entity, encoding, message);
        }

    }

    @Override
    public void onEvent(int tagType, String text, int code, String encoding, String nodeType, String elementType, String msg, int result) {
        if (handler != null) {
            handler.onEvent(tagType, text, code, encoding, nodeType, elementType, msg, result);
        }
    }

}
