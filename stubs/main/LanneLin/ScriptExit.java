package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): ends a script early without an error.
 */
public class ScriptExit extends ApiException {
    public ScriptExit() {
        super("exit");
    }
}
