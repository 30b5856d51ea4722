package LanneLin;

import java.util.Enumeration;

public class XmlDeleteAction implements TemplateNode {

	static final TagAliases DEFAULTS = new TagAliases("unset", "rsb:unset", "api:unset", "arc:unset");

	private String label = null;

	private TemplateExpression itemPath;
	private TemplateExpression attrPath;
	private TemplateExpression nsPath;
	private TemplateElement context;

	/**
	 * Accepts only the attributes item, attr and ns, matched case-insensitively; any other
	 * attribute name fails construction.
	 */
	public XmlDeleteAction(TemplateElement ctx) throws TemplateException {
		context = ctx;
		label = DEFAULTS.nameOf(context);
		int idx = 0;
		// Here we first read in all the attribute path expressions we want to parse later
		Enumeration enumeration = context.attributes.elements();
		while (enumeration.hasMoreElements()) {
			TemplateAttribute value = (TemplateAttribute) enumeration.nextElement();
			String attrName = value.getName();
			String attrValue = value.getValue();
			if (attrName.equalsIgnoreCase("item")) {
				itemPath = new TemplateExpression(attrValue, context);
			} else if (attrName.equalsIgnoreCase("attr")) {
				attrPath = new TemplateExpression(attrValue, context);
			} else if (attrName.equalsIgnoreCase("ns")) {
				nsPath = new TemplateExpression(attrValue, context);
			} else {
				throw new TemplateException(getLabel(), "Unknown attribute \"" + attrName + "\".", context);
			}
			idx++;
		}
	}

	/**
	 * leave runs even when the delete fails; a failure is reported through reportError first and then
	 * rethrown.
	 */
	@Override
	public void run(ScriptContext runner) throws ApiException {
		runner.setLine(context.line);
		runner.enter(this);

		try {
			performDelete(this, runner);
		} catch (ApiException ex) {
			runner.reportError(this, ex);
			throw ex;
		} finally {
			runner.leave(this);
		}
	}

	public static void performDelete(XmlDeleteAction action, ScriptContext runner) throws ApiException {

		ScriptItem argx;
		String attr = null;

		if (action.itemPath != null) {
			// If the item xpath was set as an attribute, evaluate it
			String path = action.itemPath.evaluate(runner);
			argx = runner.findItem(path);
		} else {
			// If the item xpath was not set as an attribute, we should use the current xml node
			argx = runner.getDefaultItem();
		}
		// A dotted attr value names both node and attribute, split at the first dot:
		// "order.status" removes attribute "status" from node "order", replacing the item node.
		if (action.attrPath != null) {
			int px = 0;
			attr = action.attrPath.evaluate(runner);
			if ((px = attr.indexOf('.')) != -1) {
				argx = runner.findItem(attr.substring(0, px));
				attr = attr.substring(px + 1);
			}
		}

		if (action.nsPath != null) {
			String path = action.nsPath.evaluate(runner);
			NamespaceDecl ns = new NamespaceDecl(path);
			if (ns != null) {
				// A node that does not exist gets no namespace; the guard below removes nothing from it.
				if (argx != null)
					argx.setNamespace(ns.prefix, ns.uri);
			} else {
				throw new TemplateException(action.getLabel(),
						"Invalid namespace declaration: " + action.nsPath.evaluate(runner), action.context);
			}
		}
		
		// attr takes precedence over item; an item whose evaluated path starts with "_" is
		// refused, and with neither set nothing is removed.
		if (argx != null) {
			if (attr != null) {
				argx.removeAttribute(attr);
			} else if (action.itemPath != null) {
				if (action.itemPath.evaluate(runner).startsWith("_")) {
					throw new TemplateException(action.getLabel(), "You cannot delete an item whose name start with _ :" + action.itemPath.evaluate(runner), action.context);
				} else {
					runner.removeItem(action.itemPath.evaluate(runner));
				}
			}
		}
	}

	public String getLabel() {
		return label;
	}
}
