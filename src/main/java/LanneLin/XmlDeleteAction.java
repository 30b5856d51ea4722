package LanneLin;

import java.util.Enumeration;

public class XmlDeleteAction implements TemplateNode {

	static final TagAliases TAG_NAMES = new TagAliases("unset", "rsb:unset", "api:unset", "arc:unset");

	private String label = null;

	private TemplateExpression itemPath;
	private TemplateExpression attrPath;
	private TemplateExpression nsPath;
	private TemplateElement element;

	/**
	 * Accepts only the attributes item, attr and ns, matched case-insensitively; any other
	 * attribute name fails construction.
	 */
	public XmlDeleteAction(TemplateElement tag) throws TemplateException {
		element = tag;
		label = TAG_NAMES.nameOf(element);
		// Here we first read in all the attribute path expressions we want to parse later
		Enumeration enumeration = element.attributes.elements();
		while (enumeration.hasMoreElements()) {
			TemplateAttribute attribute = (TemplateAttribute) enumeration.nextElement();
			String attrName = attribute.getName();
			String attrValue = attribute.getValue();
			if (attrName.equalsIgnoreCase("item")) {
				itemPath = new TemplateExpression(attrValue, element);
			} else if (attrName.equalsIgnoreCase("attr")) {
				attrPath = new TemplateExpression(attrValue, element);
			} else if (attrName.equalsIgnoreCase("ns")) {
				nsPath = new TemplateExpression(attrValue, element);
			} else {
				throw new TemplateException(getLabel(), "Unknown attribute \"" + attrName + "\".", element);
			}
		}
	}

	/**
	 * leave runs even when the delete fails; a failure is reported through reportError first and then
	 * rethrown.
	 */
	@Override
	public void run(ScriptContext runner) throws ApiException {
		runner.setLine(element.line);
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

		ScriptItem item;
		String attr = null;

		if (action.itemPath != null) {
			// If the item xpath was set as an attribute, evaluate it
			String path = action.itemPath.evaluate(runner);
			item = runner.findItem(path);
		} else {
			// If the item xpath was not set as an attribute, we should use the current xml node
			item = runner.getDefaultItem();
		}
		// A dotted attr value names both node and attribute, split at the first dot:
		// "order.status" removes attribute "status" from node "order", replacing the item node.
		if (action.attrPath != null) {
			int dot = 0;
			attr = action.attrPath.evaluate(runner);
			if ((dot = attr.indexOf('.')) != -1) {
				item = runner.findItem(attr.substring(0, dot));
				attr = attr.substring(dot + 1);
			}
		}

		if (action.nsPath != null) {
			String path = action.nsPath.evaluate(runner);
			NamespaceDecl ns = new NamespaceDecl(path);
			if (ns != null) {
				// A node that does not exist gets no namespace; the guard below removes nothing from it.
				if (item != null)
					item.setNamespace(ns.prefix, ns.uri);
			} else {
				throw new TemplateException(action.getLabel(),
						"Invalid namespace declaration: " + action.nsPath.evaluate(runner), action.element);
			}
		}
		
		// attr takes precedence over item; an item whose evaluated path starts with "_" is
		// refused, and with neither set nothing is removed.
		if (item != null) {
			if (attr != null) {
				item.removeAttribute(attr);
			} else if (action.itemPath != null) {
				if (action.itemPath.evaluate(runner).startsWith("_")) {
					throw new TemplateException(action.getLabel(), "You cannot delete an item whose name start with _ :" + action.itemPath.evaluate(runner), action.element);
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
