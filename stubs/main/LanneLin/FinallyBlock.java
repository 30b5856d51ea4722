package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): the finally tag, whose children run
 * after the tag it sits in.
 */
public class FinallyBlock implements TemplateNode {
    protected final TemplateElement element;

    public FinallyBlock(TemplateElement element) {
        this.element = element;
    }

    @Override
    public void run(ScriptContext ctx) throws ApiException {
        for (Object child : element.getChildren()) {
            TemplateNode node = ((TemplateElement) child).handler;
            if (node != null)
                node.run(ctx);
        }
    }
}
