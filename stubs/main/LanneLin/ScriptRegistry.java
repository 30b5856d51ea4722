package LanneLin;

import java.util.Hashtable;

/**
 * Part of the template runtime stand-in (see ScriptContext): the compiled scripts the host has
 * registered, by class name.
 */
public class ScriptRegistry {
    public Hashtable scripts = new Hashtable();

    /** The script registered under that class name, or null; the stand-in has one kind. */
    public ScriptLoader find(String className, int kind) {
        return (ScriptLoader) scripts.get(className);
    }
}
