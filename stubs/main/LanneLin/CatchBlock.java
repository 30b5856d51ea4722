package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): the catch tag. Given an error, it
 * runs its children and marks the error handled when it has no code attribute, the code "*", or
 * the error's code.
 */
public class CatchBlock extends FinallyBlock {
    private String code;
    private ApiException error;
    private boolean handled;

    public CatchBlock(TemplateElement element) {
        super(element);
        for (Object a : element.attributes)
            if (((TemplateAttribute) a).getName().equalsIgnoreCase("code"))
                code = ((TemplateAttribute) a).getValue();
    }

    public void setError(ApiException error) {
        this.error = error;
        handled = false;
    }

    @Override
    public void run(ScriptContext ctx) throws ApiException {
        if (error != null && (code == null || code.equals("*") || code.equals(error.getCode()))) {
            super.run(ctx);
            handled = true;
        }
    }

    public boolean isHandled() {
        return handled;
    }
}
