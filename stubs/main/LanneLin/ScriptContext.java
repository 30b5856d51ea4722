package LanneLin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Stand-in for the runtime of the template engine that runs the render, setm, push and unset
 * tags (a host engine that is not rebuilt here). Scripts are parsed with JDK StAX
 * (FileScriptLoader) and "[item.attr]" / "[attr]" in text and attribute values is replaced by
 * an item's attribute (TemplateExpression). A context holds the named items (_input, _local and
 * _output among them), a default item, the output stream, the handler that receives pushed items,
 * and the state its child contexts share. The host's script sources (name to text) go into
 * sources; compiled scripts into the shared registry.
 */
public class ScriptContext {
    /** What a context and its children share. */
    public static class Shared {
        public Stack templateStack = new Stack();
        public Vector globalNames = new Vector();
        public ScriptRegistry registry = new ScriptRegistry();
    }

    /** How pushed items are handed on. */
    public static class Options {
        public boolean copyItems;
    }

    public Shared shared = new Shared();
    public Object host;
    public Object session;
    public Hashtable items = new Hashtable();
    public OutputStream err;
    public Options options = new Options();
    public Hashtable sources = new Hashtable();
    public int line;
    public TemplateNode errorNode;
    public int errorLine;
    private final ItemHandler handler;
    private OutputStream out;
    private ScriptItem defaultItem;
    private final Stack nodes = new Stack();
    private final Stack meta = new Stack();

    public ScriptContext(ItemHandler handler, OutputStream out) {
        this.handler = handler;
        this.out = out;
        init();
    }

    /** Makes the standard items and a new default item. */
    public void init() {
        getItem("_input");
        getItem("_local");
        getItem("_output");
        defaultItem = new ScriptItem();
    }

    /** A context writing to out and handing pushed items to handler, with this one's state. */
    public ScriptContext createChild(ItemHandler handler, OutputStream err, OutputStream out) {
        ScriptContext child = new ScriptContext(handler, out);
        child.err = err;
        child.shared = shared;
        child.host = host;
        child.session = session;
        child.options = options;
        child.sources = sources;
        return child;
    }

    public void setLine(int line) { this.line = line; }

    public void enter(TemplateNode node) { nodes.push(node); }

    public void leave(TemplateNode node) { nodes.remove(node); }

    /** Records the tag that failed and its line. */
    public void reportError(TemplateNode node, ApiException e) {
        errorNode = node;
        errorLine = line;
    }

    public ScriptItem createItem(String name) {
        ScriptItem item = new ScriptItem(ConnectorUtils.normalize(name));
        items.put(item.name, item);
        return item;
    }

    public ScriptItem findItem(String name) {
        return name == null ? null : (ScriptItem) items.get(ConnectorUtils.normalize(name));
    }

    public ScriptItem getItem(String name) {
        ScriptItem item = findItem(name);
        return item != null ? item : createItem(name);
    }

    public void removeItem(String name) { items.remove(ConnectorUtils.normalize(name)); }

    public ScriptItem getDefaultItem() { return defaultItem; }
    public void setDefaultItem(ScriptItem item) { defaultItem = item; }

    public ScriptItem getLocalVars() { return getItem("_local"); }
    public ScriptItem getGlobalVars() { return getItem("_input"); }
    public ScriptItem getOutputVars() { return getItem("_output"); }

    public OutputStream getOutput() { return out; }
    public void setOutput(OutputStream out) { this.out = out; }

    /** Writes text to the output, if there is one. */
    void write(String text) throws ApiException {
        try {
            if (out != null)
                out.write(ByteStrings.toBytes(text));
        } catch (IOException e) {
            throw new ApiException("rsb:write", "Unable to write to the template output: " + e.getMessage());
        }
    }

    public void flushOutput() throws ApiException {
        try {
            if (out != null)
                out.flush();
        } catch (IOException e) {
            throw new ApiException("rsb:write", "Unable to flush the template output: " + e.getMessage());
        }
    }

    public ItemHandler getItemHandler() { return handler; }

    /** Hands the item to this context's item handler. */
    public void writeItem(ScriptItem item) throws ApiException {
        if (handler != null)
            handler.handleItem(this, item);
    }

    public void pushMeta(ScriptItem item) { meta.push(item); }
    public void popMeta() { meta.pop(); }

    /** The host's run flags; the stand-in sets none. */
    public boolean hasFlag(int flag) { return false; }

    /** The host's source of that name (text or bytes) as a stream, or null. */
    public InputStream openResource(String name) {
        Object source = sources.get(name);
        return source == null ? null : new ByteArrayInputStream(source instanceof byte[] ? (byte[]) source
                : ByteStrings.toBytes((String) source));
    }

    public String getScriptSource(String name) {
        Object source = sources.get(name);
        return source instanceof String ? (String) source : null;
    }

    public ScriptRegistry getRegistry() { return shared.registry; }
}
