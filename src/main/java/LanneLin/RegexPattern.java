package LanneLin;

import java.util.regex.Pattern;

/**
 * A regular expression that matches when it is found anywhere in the text, so a prompt at the end
 * of a buffer matches.
 */
class RegexPattern {
    private final Pattern pattern;

    RegexPattern(String expression, int flags) {
        pattern = Pattern.compile(expression, flags);
    }

    public boolean matches(String text) {
        return pattern.matcher(text).find();
    }
}
