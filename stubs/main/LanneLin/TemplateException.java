package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): a tag's error; the code is the tag's
 * name and the message ends with the tag's line.
 */
public class TemplateException extends ApiException {
    public TemplateException(String label, String message, TemplateElement element) {
        super(label, element == null ? message : message + " (line " + element.line + ")");
    }
}
