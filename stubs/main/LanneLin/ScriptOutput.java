package LanneLin;

import java.util.Map;
import java.util.Vector;

/**
 * Part of the template runtime stand-in (see ScriptContext): where a script's collected results
 * go. Unless it streams, the rows are collected and written after the run, one "name: value" line
 * per attribute.
 */
public class ScriptOutput {
    public boolean collectResults = true;
    public boolean streaming;

    public boolean isStreaming() {
        return streaming;
    }

    public void writeResults(ScriptContext ctx, Vector results) throws ApiException {
        for (Object result : results)
            for (Map.Entry<String, Vector> e : ((ScriptItem) result).attributes.entrySet())
                for (Object value : e.getValue())
                    ctx.write(e.getKey() + ": " + value + "\n");
    }
}
