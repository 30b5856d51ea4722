package LanneLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the template runtime stand-in (see ScriptContext): text in which each "[item.attr]" is
 * replaced by that item's attribute and each "[attr]" by the default item's; what is not set
 * gives "". As a node it writes its value to the output.
 */
public class TemplateExpression implements TemplateNode {
    private static final Pattern REFERENCE = Pattern.compile("\\[([^\\[\\]]*)\\]");
    private final String text;

    public TemplateExpression(String text, TemplateElement element) {
        this.text = text;
    }

    public String evaluate(ScriptContext ctx) {
        return expand(text, ctx, ctx.getDefaultItem());
    }

    @Override
    public void run(ScriptContext ctx) throws ApiException {
        ctx.write(evaluate(ctx));
    }

    /** Replaces the references in text; dotted ones are looked up in ctx (if any), the rest in item. */
    static String expand(String text, ScriptContext ctx, ScriptItem item) {
        if (text == null)
            return null;
        return REFERENCE.matcher(text).replaceAll(m -> {
            String ref = m.group(1);
            int dot = ref.indexOf('.');
            ScriptItem from = dot <= 0 ? item : ctx == null ? null : ctx.findItem(ref.substring(0, dot));
            String value = from == null ? null : from.getAttribute(ref.substring(dot + 1));
            return Matcher.quoteReplacement(value == null ? "" : value);
        });
    }
}
