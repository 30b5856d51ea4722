package LanneLin;

import java.util.Vector;

/**
 * Part of the template runtime stand-in (see ScriptContext): a parsed script: its directory, its
 * source, its top-level elements, and where its collected results go (none unless set).
 */
public class Script {
    public String directory;
    public String source;
    public Vector roots = new Vector();
    public ScriptOutput output;

    public ScriptOutput getOutput() {
        return output;
    }
}
