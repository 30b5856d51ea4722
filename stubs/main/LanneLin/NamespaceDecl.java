package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a namespace declaration "prefix=uri".
 */
public class NamespaceDecl {
    public String prefix;
    public String uri;

    public NamespaceDecl(String declaration) {
        int eq = declaration.indexOf('=');
        prefix = eq < 0 ? declaration.trim() : declaration.substring(0, eq).trim();
        uri = eq < 0 ? "" : declaration.substring(eq + 1).trim();
    }
}
