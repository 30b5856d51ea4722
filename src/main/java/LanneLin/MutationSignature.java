package LanneLin;

/**
 * A column's mutation pattern "argument:relative/path": the argument it is passed in and its path
 * inside that argument ("id" alone is the argument itself).
 */
public class MutationSignature {

    private MutationSignature() {
    }

    /** "input:title" gives [input, title], "id" gives [id, ""]. */
    public static String[] parse(String pattern) {
        int colon = pattern.indexOf(':');
        return colon < 0 ? new String[]{pattern.trim(), ""} : new String[]{pattern.substring(0, colon).trim(), pattern.substring(colon + 1).trim()};
    }
}
