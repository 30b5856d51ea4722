package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a tag that runs other scripts.
 */
public interface ScriptFrame extends TemplateNode {
}
