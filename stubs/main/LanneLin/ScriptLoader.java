package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a loaded script that can run.
 */
public abstract class ScriptLoader {
    public abstract Script getScript();

    public abstract void run(ScriptContext ctx) throws ApiException;
}
