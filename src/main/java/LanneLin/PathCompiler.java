package LanneLin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a path into a record's tree: steps joined by ".", each a word (letters, digits, "_") or
 * any text but "]" in brackets ("[Orders].[first name]").
 */
public class PathCompiler {

    private static final String STEP = "\\[([^\\]]+)\\]|(\\w+)";
    private static final Pattern STEPS = Pattern.compile(STEP);

    /** The path, or null when the text is not one. */
    public static CompiledPath compile(String text) {
        if (text == null || !text.matches("(" + STEP + ")(\\.(" + STEP + "))*"))
            return null;
        List<String> steps = new ArrayList<String>();
        Matcher m = STEPS.matcher(text);
        while (m.find())
            steps.add(m.group(1) != null ? m.group(1) : m.group(2));
        return new CompiledPath(steps);
    }
}
