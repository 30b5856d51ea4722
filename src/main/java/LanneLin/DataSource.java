/*
 * Builds a script loader from a URL whose scheme prefix decides where the script source comes from
 * (a resource, a jar, a compiled class, a database, a template, or a plain path) and then runs
 * that script in a child of the caller's context. execute stores the caller's variables and item
 * handler, copies shared globals into the child, and keeps the script on the shared template stack
 * for the length of the run. The running script hands each row back through handleItem, which
 * forwards it to the caller's handler and may buffer a copy for writing after the run. handleItem
 * uses the state that execute stores, so it only works once execute has begun.
 */
package LanneLin;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class DataSource implements ScriptExecutable,   ItemHandler {
    private String path = null;
    private ItemHandler parent = null;
    private ScriptContext context = null;
    private ScriptItem globalVars = null;
    private ScriptItem localVars = null;
    /**
     * Set by handleItem once a row has been forwarded; execute then flushes the caller's output in
     * its finally block.
     */
    private boolean dirty = false;
    /**
     * The URL with any recognised scheme prefix removed; a URL with no known prefix is kept whole.
     */
    private String location = "";
    protected ScriptLoader loader;
    /**
     * Rows buffered by handleItem for non-streaming outputs: a copy of the output variables first,
     * then one copy per row; execute resets it before each run.
     */
    protected Vector results = new Vector();
    
    
    /**
     * Used when resolving the path and merged into "_input" before the caller's globals, so on
     * conflicting names the globals are merged last.
     */
    protected ScriptItem defaults = new ScriptItem();
    private ScriptItem outputVars;

    public DataSource(ScriptContext uctx, String url, String baseDir) throws ApiException {

        boolean isResource = false;
        boolean isJAR = false;
        boolean isCompiled = false;
        boolean isDatabase = false;
        boolean isTemplate = false;

        if (url.startsWith("resource://")) {
            location = url.substring("resource://".length());
            isResource = true;
        } else if (url.startsWith("jar://")) {
            location = url.substring("jar://".length());
            isJAR = true;
        } else if (url.startsWith("compiled://")) {
            location = url.substring("compiled://".length());
            isCompiled = true;
        } else if (url.startsWith("database://")) {
            location = url.substring("database://".length());
            isDatabase = true;
        } else if (url.startsWith("template://")) {
            location = url.substring("template://".length());
            isTemplate = true;
        } else {
            location = url;
        }

        path = ScriptUtils.resolvePath(location, defaults);
        if (!isTemplate && path != null && (path.endsWith(".xlsx") || path.endsWith(".xltx"))) {
            isTemplate = true;
        }

        if (isCompiled) {
            loader = new CompiledScriptLoader(path, baseDir);

        } else if (isDatabase) {
            // The database script is read by the prefix-stripped location, while path (the
            // resolved name) labels the loaded source.
            loader = new FileScriptLoader(null);
            ((FileScriptLoader) loader).loadSource(null, path, ScriptUtils.readDatabaseScript(uctx, location), null, null);

        } else if (isTemplate) {
            // With no context or no stream, the template is loaded from path using the caller's
            // baseDir.
            InputStream is = uctx == null ? null : uctx.openResource(path);
            if (is != null) {
                // A template read from a context stream gets the file's parent directory in place
                // of baseDir.
                loader = new TemplateScriptLoader(path, new File(path).getParent());
                ((TemplateScriptLoader) loader).load(is);
            } else {
                loader = new TemplateScriptLoader(path, baseDir);
                ((TemplateScriptLoader) loader).load();
            }

        } else if (isJAR) {
            // Jar-loaded sources have caching turned off on their loader.
            loader = new FileScriptLoader(null);
            ((FileScriptLoader) loader).useCache = false;
            ((FileScriptLoader) loader).loadSource(null, path, ScriptUtils.readJarResource(path), null, null);

        } else if (isResource) {
            loader = new FileScriptLoader(null);
            ((FileScriptLoader) loader).loadSource(null, path, ScriptUtils.readResource(path), null, null);

        } else {
            // Source supplied by the context takes priority over the file system and gets the
            // file's parent directory as its base.
            String source = uctx == null ? null : uctx.getScriptSource(path);
            if (source != null) {
                String basedir = new File(path).getParent();
                loader = new FileScriptLoader(null);
                ((FileScriptLoader) loader).loadSource(basedir, path, source, null, null);

            } else {
                File file = new File(path);
                if (file.exists()) {
                    // An empty baseDir selects the single-argument loader constructor.
                    loader = ScriptUtils.isEmpty(baseDir)
                            ? new FileScriptLoader(path)
                            : new FileScriptLoader(path, baseDir);
                    ((FileScriptLoader) loader).loadFile();

                } else {
                    // fall back to a compiled script when one is registered under this name
                    String baseName = ScriptUtils.toClassName(path);
                    // When no file exists, the registry is searched for the package-qualified
                    // class name; a match loads the compiled script by class name rather than by
                    // path.
                    if (uctx != null && uctx.getRegistry().find(NameUtil.getPackageName(baseName) + "." + NameUtil.getSimpleName(baseName), 5) != null) {
                        loader = new CompiledScriptLoader(baseName, baseDir);
                    } else {
                        loader = ScriptUtils.isEmpty(baseDir)
                                ? new FileScriptLoader(path)
                                : new FileScriptLoader(path, baseDir);
                        ((FileScriptLoader) loader).loadFile();
                    }
                }
            }
        }
    }

    /**
     * Same as the three-argument constructor with a null baseDir.
     */
    public DataSource(ScriptContext uctx, String url) throws ApiException {
        this(uctx, url, null);
    }

    @Override
    public void execute(ScriptContext context, boolean first) throws ApiException {
        // Compiled scripts are loaded lazily on the first execute.
        prepare(context);
        OutputStream err = null;
        OutputStream out = null;
        localVars = context.getLocalVars();
        globalVars = context.getGlobalVars();
        parent = context.getItemHandler();
        outputVars = context.getOutputVars();
        this.context = context;

        // Pushed before the run and popped in the finally block, so the stack stays balanced even
        // when the script throws.
        this.context.shared.templateStack.push(loader.getScript());

        // Only the first run passes the caller's error and output streams to the child; other runs
        // pass null for both.
        if (first) {
            err = context.err;
            out = context.getOutput();
        }

        ScriptContext ctx = this.context.createChild(this, err, out);
        // The child shares the caller's shared state, so the template stack and global names are
        // the same objects.
        ctx.shared = this.context.shared;

        // Only global names that have a non-null item in the caller's context are copied into the
        // child.
        for (int i=0; i<ctx.shared.globalNames.size(); i++) {
            String varname = (String) this.context.shared.globalNames.get(i);
            if (this.context.items.get(varname) != null) {
                ctx.items.put(varname, this.context.items.get(varname));
            }
        }

        ScriptItem inputvars = ctx.getItem("_input");
        inputvars.merge(defaults);
        inputvars.merge(globalVars);
        
        ctx.init();
        ctx.session = context.session;
        // A fresh list keeps rows from an earlier run from being written again.
        results = new Vector();

        try {
            loader.run(ctx);
            // Buffered rows are written once, to the caller's context, after the whole script has
            // run.
            if (results != null && results.size() > 0) {
                loader.getScript().getOutput().writeResults(context, results);
            }

        } finally {
            if (dirty) {
                this.context.flushOutput();
            }
            this.context.shared.templateStack.pop();
            // Streams the child may have replaced are handed back to the caller.
            if (first) {
                context.err = ctx.err;
                context.setOutput(ctx.getOutput());
            }
        }
    }

    @Override
    public void handleItem(ScriptContext context, ScriptItem vars) throws ApiException {

        // The row's values are added to the caller's local variables before that set is forwarded
        // to the caller's handler.
        localVars.setName(null);
        localVars.putAll(vars, false);

        ScriptItem calleeVars = context.getDefaultItem();
        ScriptItem callerVars = context.getOutputVars();
        
        // Merging is skipped when both are the same object, which would otherwise merge an item
        // into itself.
        if (calleeVars != callerVars) {
            calleeVars.merge(callerVars);
        }

        this.context.setDefaultItem(calleeVars);
        dirty = true;
        parent.handleItem(this.context, localVars);
        localVars.setName(null);

        if (loader.getScript() != null && loader.getScript().getOutput() != null) {
            ScriptOutput output = loader.getScript().getOutput();

            // keep the rows so they can be written once the script has run
            if (!output.isStreaming() && output.collectResults) {
                // The first buffered row is preceded by a copy of the caller's output variables.
                if (results.size() == 0) {
                    results.add(ScriptItem.copy(outputVars, false));
                }
                results.add(ScriptItem.copy(vars, false));
            }
        }
    }

    /**
     * Loads a compiled script into the given context if it is not loaded yet; other loaders are
     * left untouched.
     */
    private void prepare(ScriptContext context) throws ApiException {
        if (loader instanceof CompiledScriptLoader) {
            CompiledScriptLoader cmploader = (CompiledScriptLoader) loader;
            if (!cmploader.isLoaded()) {
                cmploader.load(context);
            }
        }
    }
}
