package LanneLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression and its first match in a text.
 */
public class Regex {

    private final Pattern pattern;
    private Matcher matcher;
    private boolean found;

    public Regex(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /** Looks for the first match in text. */
    public Regex match(String text) {
        matcher = pattern.matcher(text);
        found = matcher.find();
        return this;
    }

    public boolean found() {
        return found;
    }

    /** The text of group i of the match. */
    public String group(int i) {
        return matcher.group(i);
    }
}
