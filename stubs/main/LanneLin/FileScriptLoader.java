package LanneLin;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.Vector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Part of the template runtime stand-in (see ScriptContext): a script read from a file or from
 * source text, parsed with JDK StAX. The text is read as the content of one root element, so it
 * must be well-formed XML inside it. The tags render, setm, push, unset, catch and finally, with
 * or without an rsb:, api: or arc: prefix, get their handlers; all other text and markup is
 * written out, with its references replaced. A tag that takes its children (ChildContainer) gets
 * its element children through addChild after it is built; other tags keep theirs. Parsed
 * scripts are cached by name while useCache is set, and reused while their source and folder are the
 * same.
 */
public class FileScriptLoader extends ScriptLoader {
    private static final List<String> TAGS = List.of("render", "setm", "push", "unset", "catch", "finally");
    private static final Hashtable CACHE = new Hashtable();
    public boolean useCache = true;
    private final String path;
    private final String baseDir;
    private Script script;

    public FileScriptLoader(String path) {
        this(path, path == null ? null : new File(path).getParent());
    }

    public FileScriptLoader(String path, String baseDir) {
        this.path = path;
        this.baseDir = baseDir;
    }

    public boolean exists() {
        return path != null && new File(path).isFile();
    }

    public void loadFile() throws ApiException {
        if (!exists())
            throw new ApiException("rsb:parse", "The file '" + path + "' does not exist.");
        try {
            loadSource(baseDir, path, Files.readString(new File(path).toPath()), null, null);
        } catch (IOException e) {
            throw new ApiException("rsb:parse", "Unable to read '" + path + "': " + e.getMessage());
        }
    }

    public void loadSource(String dir, String name, String src, String encoding, Object owner) throws ApiException {
        Script cached = useCache && name != null ? (Script) CACHE.get(name) : null;
        if (cached != null && cached.source.equals(src) && Objects.equals(cached.directory, dir)) {
            script = cached;
            return;
        }
        script = new Script();
        script.directory = dir;
        script.source = src;
        Stack<TemplateElement> open = new Stack<>();
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
            factory.setProperty(XMLInputFactory.IS_COALESCING, true);
            XMLStreamReader reader = factory.createXMLStreamReader(new StringReader("<root>" + src + "</root>"));
            while (reader.hasNext()) {
                switch (reader.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    open.push(startElement(reader, open.isEmpty() ? null : open.peek()));
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    TemplateElement element = open.pop();
                    if (open.isEmpty())
                        script.roots = element.getChildren();
                    else
                        endElement(element, reader, open.peek());
                    break;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                case XMLStreamConstants.SPACE:
                    addText(open.peek(), reader.getText());
                    break;
                default:
                }
            }
        } catch (XMLStreamException e) {
            throw new ApiException("rsb:parse", "Unable to parse " + (name == null ? "the script" : name) + ": " + e.getMessage());
        }
        if (useCache && name != null)
            CACHE.put(name, script);
    }

    /** The tag the element name stands for, without its prefix, or null when it is no tag. */
    private static String tagOf(String name) {
        int colon = name.indexOf(':');
        String prefix = colon < 0 ? "" : name.substring(0, colon);
        String tag = name.substring(colon + 1);
        return TAGS.contains(tag) && (prefix.isEmpty() || prefix.equals("rsb") || prefix.equals("api") || prefix.equals("arc")) ? tag : null;
    }

    private TemplateElement startElement(XMLStreamReader reader, TemplateElement parent) {
        TemplateElement element = new TemplateElement();
        element.name = reader.getLocalName();
        element.line = reader.getLocation().getLineNumber();
        element.script = script;
        StringBuilder markup = new StringBuilder("<").append(element.name);
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            element.attributes.add(new TemplateAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i)));
            markup.append(' ').append(reader.getAttributeLocalName(i)).append("=\"")
                    .append(reader.getAttributeValue(i).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
        }
        if (parent != null && tagOf(element.name) == null)
            addText(parent, markup.append('>').toString());
        return element;
    }

    private void endElement(TemplateElement element, XMLStreamReader reader, TemplateElement parent) throws ApiException {
        String tag = tagOf(element.name);
        if (tag == null) {
            // other markup: its content stays in the parent, between its start and end text
            for (Object child : element.getChildren())
                parent.attachChild((TemplateElement) child);
            addText(parent, "</" + element.name + ">");
            return;
        }
        element.handler = tag.equals("render") ? new TemplateInclude(element)
                : tag.equals("setm") ? new SetTag(element)
                : tag.equals("push") ? new RssItemElement(element)
                : tag.equals("unset") ? new XmlDeleteAction(element)
                : tag.equals("catch") ? new CatchBlock(element) : new FinallyBlock(element);
        if (element.handler instanceof ChildContainer) {
            Vector children = new Vector(element.getChildren());
            element.getChildren().clear();
            for (Object child : children)
                if (((TemplateElement) child).name != null)
                    ((ChildContainer) element.handler).addChild((TemplateElement) child);
        }
        parent.attachChild(element);
    }

    private void addText(TemplateElement parent, String text) {
        TemplateElement node = new TemplateElement();
        node.handler = new TemplateExpression(text, parent);
        node.script = script;
        parent.appendText(text);
        parent.attachChild(node);
    }

    @Override
    public Script getScript() {
        return script;
    }

    @Override
    public void run(ScriptContext ctx) throws ApiException {
        for (Object root : script.roots) {
            TemplateNode node = ((TemplateElement) root).handler;
            if (node != null)
                node.run(ctx);
        }
    }
}
