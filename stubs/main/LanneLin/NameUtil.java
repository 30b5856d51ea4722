package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): the parts of a class name.
 */
public class NameUtil {
    private NameUtil() {
    }

    /** "a.b.C" gives "a.b"; a name without a package gives "". */
    public static String getPackageName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    /** "a.b.C" gives "C". */
    public static String getSimpleName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
