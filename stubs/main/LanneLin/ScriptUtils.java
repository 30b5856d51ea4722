package LanneLin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.jar.JarFile;

/**
 * Part of the template runtime stand-in (see ScriptContext): paths, lists and the places scripts
 * are read from (the host's sources, the class path, a jar, the registry).
 */
public class ScriptUtils {
    private ScriptUtils() {
    }

    /** name against the base directory, unless it is absolute or there is no base. */
    public static String resolvePath(ScriptContext ctx, String base, String name) {
        return base == null || new File(name).isAbsolute() ? name : new File(base, name).getPath();
    }

    /** name with the item's references replaced and "~" as the home directory. */
    public static String resolvePath(String name, ScriptItem item) {
        return resolveHomePath(null, substitute(name, item));
    }

    public static String resolveHomePath(ScriptContext ctx, String name) {
        return name.replace("~", System.getProperty("user.home"));
    }

    public static String getDirectory(String path) {
        return new File(path).getParent();
    }

    /** The trimmed, non-empty parts of a comma-separated list (the callers give no separators). */
    public static Vector splitList(String list, Object separators) {
        return new Vector(Arrays.asList(ConnectorUtils.tokenize(list, ",")));
    }

    public static String substitute(String text, ScriptItem item) {
        return TemplateExpression.expand(text, null, item);
    }

    public static boolean isEmpty(String s) {
        return ConnectorUtils.isEmpty(s);
    }

    /** "a/b/c.rsb" gives "a.b.c". */
    public static String toClassName(String path) {
        String name = path.replaceFirst("\\.[^./\\\\]*$", "").replace('/', '.').replace('\\', '.');
        return name.replaceFirst("^\\.+", "");
    }

    /** The host's source of that name as a script, or null. */
    public static ScriptLoader findTemplate(ScriptContext ctx, String name, String base, String id) throws ApiException {
        String source = ctx == null ? null : ctx.getScriptSource(name);
        if (source == null)
            return null;
        FileScriptLoader loader = new FileScriptLoader(null);
        loader.loadSource(base, id, source, null, null);
        return loader;
    }

    public static ScriptLoader findCompiledTemplate(ScriptContext ctx, String name, String base) {
        return ctx == null ? null : ctx.getRegistry().find(toClassName(name), 0);
    }

    public static String readResource(String path) throws ApiException {
        try (InputStream in = ScriptUtils.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null)
                throw new ApiException("rsb:parse", "The resource '" + path + "' does not exist.");
            return ByteStrings.toText(in.readAllBytes());
        } catch (IOException e) {
            throw new ApiException("rsb:parse", "Unable to read the resource '" + path + "': " + e.getMessage());
        }
    }

    /** The entry e of "a.jar!/e". */
    public static String readJarResource(String path) throws ApiException {
        int bang = path.indexOf("!/");
        if (bang < 0)
            throw new ApiException("rsb:parse", "The jar path '" + path + "' names no entry.");
        try (JarFile jar = new JarFile(path.substring(0, bang))) {
            if (jar.getEntry(path.substring(bang + 2)) == null)
                throw new ApiException("rsb:parse", "The resource '" + path + "' does not exist.");
            return ByteStrings.toText(jar.getInputStream(jar.getEntry(path.substring(bang + 2))).readAllBytes());
        } catch (IOException e) {
            throw new ApiException("rsb:parse", "Unable to read '" + path + "': " + e.getMessage());
        }
    }

    public static String readDatabaseScript(ScriptContext ctx, String location) throws ApiException {
        String source = ctx == null ? null : ctx.getScriptSource(location);
        if (source == null)
            throw new ApiException("rsb:parse", "The script '" + location + "' is not in the database.");
        return source;
    }
}
