package LanneLin;

import java.util.Vector;

/**
 * Part of the template runtime stand-in (see ScriptContext): a parsed tag (its name, attributes,
 * line, handler and script) or, with no name, a piece of text that its handler writes. A tag's
 * text is the text directly inside it, without trailing whitespace; its children are the elements
 * and text attached to it.
 */
public class TemplateElement {
    public String name;
    public Vector attributes = new Vector();
    public int line;
    public TemplateNode handler;
    public Script script;
    private final Vector children = new Vector();
    private final StringBuilder text = new StringBuilder();

    public String getText() {
        return text.toString().stripTrailing();
    }

    void appendText(String s) {
        text.append(s);
    }

    public Vector getChildren() {
        return children;
    }

    public void attachChild(TemplateElement child) {
        children.add(child);
    }
}
