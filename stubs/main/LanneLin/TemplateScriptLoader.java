package LanneLin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Part of the template runtime stand-in (see ScriptContext): a zipped template (template://,
 * .xlsx, .xltx). Run, it renders each entry as a script and writes the results as the entries of
 * a new zip to the output.
 */
public class TemplateScriptLoader extends ScriptLoader {
    private final String path;
    private final Script script = new Script();
    private final Map<String, String> entries = new LinkedHashMap<>();

    public TemplateScriptLoader(String path, String baseDir) {
        this.path = path;
        script.directory = baseDir;
    }

    public void load() throws ApiException {
        try (InputStream in = new FileInputStream(path)) {
            load(in);
        } catch (IOException e) {
            throw new ApiException("rsb:parse", "Unable to read the template '" + path + "': " + e.getMessage());
        }
    }

    public void load(InputStream data) throws ApiException {
        try {
            ZipInputStream zip = new ZipInputStream(data);
            for (ZipEntry e; (e = zip.getNextEntry()) != null;)
                if (!e.isDirectory())
                    entries.put(e.getName(), ByteStrings.toText(zip.readAllBytes()));
        } catch (IOException e) {
            throw new ApiException("rsb:parse", "Unable to read the template '" + path + "': " + e.getMessage());
        }
    }

    @Override
    public Script getScript() {
        return script;
    }

    @Override
    public void run(ScriptContext ctx) throws ApiException {
        OutputStream out = ctx.getOutput();
        try {
            ZipOutputStream zip = new ZipOutputStream(out);
            for (Map.Entry<String, String> e : entries.entrySet()) {
                FileScriptLoader entry = new FileScriptLoader(null);
                entry.loadSource(script.directory, null, e.getValue(), null, null);
                ByteArrayOutputStream rendered = new ByteArrayOutputStream();
                ctx.setOutput(rendered);
                try {
                    entry.run(ctx);
                } finally {
                    ctx.setOutput(out);
                }
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(rendered.toByteArray());
                zip.closeEntry();
            }
            zip.finish();
        } catch (IOException e) {
            throw new ApiException("rsb:write", "Unable to write the rendered template: " + e.getMessage());
        }
    }
}
