package LanneLin;

/**
 * Part of the template runtime stand-in (see ScriptContext): one "name = value" of a setm tag. Run,
 * it sets the evaluated value on the named item (the default item when none is named) and
 * declares the namespace "prefix=uri" on it, if one is given.
 */
public class SetStatement {
    private final String tag;
    private final String item;
    private final String name;
    private final String value;
    private final String namespace;

    public SetStatement(String tag, String item, String name, String value, String namespace, Object owner) {
        this.tag = tag;
        this.item = item;
        this.name = name;
        this.value = value;
        this.namespace = namespace;
    }

    public static void execute(SetStatement statement, ScriptContext ctx) throws ApiException {
        ScriptItem target = statement.item == null ? ctx.getDefaultItem() : ctx.getItem(statement.item);
        if (statement.namespace != null) {
            NamespaceDecl ns = new NamespaceDecl(statement.namespace);
            if (ns.prefix.isEmpty() || ns.uri.isEmpty())
                throw new ApiException(statement.tag, "Invalid namespace declaration: " + statement.namespace);
            target.setNamespace(ns.prefix, ns.uri);
        }
        target.setAttribute(statement.name, TemplateExpression.expand(statement.value, ctx, ctx.getDefaultItem()));
    }
}
