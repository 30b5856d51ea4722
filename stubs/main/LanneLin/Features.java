package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): the host's feature switches. The
 * stand-in has them all off.
 */
public class Features {
    private Features() {
    }

    public static boolean isEnabled(int feature) {
        return false;
    }
}
