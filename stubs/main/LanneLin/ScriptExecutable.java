package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): something that runs in a context.
 */
public interface ScriptExecutable {
    void execute(ScriptContext ctx, boolean first) throws ApiException;
}
