package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a tag that takes its element children
 * itself; the parser hands each one to addChild once the tag is built.
 */
public interface ChildContainer {
    void addChild(TemplateElement child) throws TemplateException;
}
