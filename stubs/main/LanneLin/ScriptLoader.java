package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a loaded script that can run.
 */
public abstract class ScriptLoader {
    public abstract Script getScript();

    public abstract void run(ScriptContext ctx) throws ApiException;

    public Script getId() {
        return getScript();
    }

    public void execute(ScriptContext ctx) throws ApiException {
        run(ctx);
    }
}
