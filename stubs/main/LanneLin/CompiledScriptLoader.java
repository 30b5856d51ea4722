package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a compiled script, taken on load from
 * the host's registry by its class name.
 */
public class CompiledScriptLoader extends ScriptLoader {
    private final String className;
    private ScriptLoader loaded;

    public CompiledScriptLoader(String className, String baseDir) {
        this.className = className;
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    public void load(ScriptContext ctx) throws ApiException {
        loaded = ctx.getRegistry().find(className, 0);
        if (loaded == null)
            throw new ApiException("rsb:parse", "The compiled script '" + className + "' does not exist.");
    }

    @Override
    public Script getScript() {
        return loaded == null ? null : loaded.getScript();
    }

    @Override
    public void run(ScriptContext ctx) throws ApiException {
        if (loaded == null)
            load(ctx);
        loaded.run(ctx);
    }
}
