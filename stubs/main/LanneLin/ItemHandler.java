package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): receives each item a script pushes.
 */
public interface ItemHandler {
    void handleItem(ScriptContext ctx, ScriptItem item) throws ApiException;
}
