package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): the handler of a parsed tag, run
 * against a context.
 */
public interface TemplateNode {
    void run(ScriptContext ctx) throws ApiException;
}
