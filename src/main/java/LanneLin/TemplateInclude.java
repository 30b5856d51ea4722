/*
 * Runs a render tag, which accepts the aliases render, rsb:render, api:render and arc:render. The
 * constructor turns the tag's attributes into expressions, and addChild collects catch handlers
 * and at most one finally. run hands off to renderInto, which loads the template and chooses where
 * output goes: a file, a buffer, or the caller's stream. It then builds a child context with the
 * shared state, the globals and the input and output items, and runs the template while it sits on
 * templateStack. Afterwards it delivers any buffered output, sends errors through the catch
 * handlers, runs finally and closes the stream it opened.
 */
package LanneLin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TemplateInclude implements ItemHandler, ScriptFrame, ChildContainer
{
	static final TagAliases TAG_ALIASES = new TagAliases("render", "rsb:render", "api:render", "arc:render");
	private String label = null;
	private TemplateElement tag;
	private TemplateExpression templateExpr = null;
	private TemplateExpression templateDataExpr = null;
	private TemplateExpression inputExpr;
	private TemplateExpression outputExpr;
	private TemplateExpression toExpr;
	private TemplateExpression saveAsExpr = null;
	/**
	 * Kept in the order the children were added; handleError tries them in that order.
	 */
	private Vector catchHandlers = new Vector();
	private String parseError = null;
	private ApiException pendingError = null;
	/**
	 * Merged first into _input, and also used by ScriptUtils.substitute when resolving the
	 * template name.
	 */
	private ScriptItem inputItem = new ScriptItem("rsb:render input item");
	private String onErrorMode = null;
	private String basePath = null;
	/**
	 * When true, the tag's own directory stays the base for lookups. When false, the base becomes
	 * the directory of the resolved template.
	 */
	private boolean runLocal = true;
	FinallyBlock finallyBlock = null;

	public TemplateInclude(TemplateElement tag) throws TemplateException
	{
		this.tag = tag;
		this.label = TAG_ALIASES.nameOf(tag);
		this.basePath = this.tag.script.directory;
		this.catchHandlers = new Vector();
		for (Enumeration elems = tag.attributes.elements(); elems.hasMoreElements();)
		{
			TemplateAttribute param = (TemplateAttribute) elems.nextElement();
			String name = param.getName();
			String value = param.getValue();
			// The order of the checks matters. templatedata is tested before the generic
			// "template" prefix, so it is not taken as a template name, while any other name
			// starting with template (for example templatename) sets templateExpr. The runlocal
			// test is case-sensitive, and only "true" or "1", in any case, enable it.
			if (name.equalsIgnoreCase("templatedata"))
				this.templateDataExpr = new TemplateExpression(value, this.tag);
			else if ((name.equalsIgnoreCase("in")) || (name.equalsIgnoreCase("input")))
				this.inputExpr = new TemplateExpression(value, this.tag);
			else if ((name.equalsIgnoreCase("out")) || (name.equalsIgnoreCase("output")))
				this.outputExpr = new TemplateExpression(value, this.tag);
			else if (name.equalsIgnoreCase("to"))
				this.toExpr = new TemplateExpression(value, this.tag);
			else if (name.equalsIgnoreCase("saveas"))
				this.saveAsExpr = new TemplateExpression(value, this.tag);
			else if (name.startsWith("runlocal"))
				this.runLocal = ((value.toLowerCase().equals("true")) || (value.toLowerCase().equals("1")));
			else if (name.equalsIgnoreCase("onerror"))
				this.onErrorMode = value;
			else if (name.toLowerCase().startsWith("template"))
				this.templateExpr = new TemplateExpression(value, this.tag);
			else
				throw new TemplateException(getLabel(), "Unknown keyword parameter " + name + ".", this.tag);
		}
		// At least one of template or templatedata is required. If both are given, loadTemplate
		// uses templatedata, since it checks that first.
		if ((this.templateExpr == null) && (this.templateDataExpr == null))
			throw new TemplateException(getLabel(), "The parameter template" + " must be specified.", this.tag);
		// addChild runs after construction and throws the error it records in parseError itself.
		if (this.parseError != null)
			throw new TemplateException(getLabel(), this.parseError, this.tag);
	}

	@Override
	public void run(ScriptContext ctx) throws ApiException
	{
		ctx.setLine(this.tag.line);
		// enter is paired with leave in the finally block, so the context is left even when
		// rendering throws.
		ctx.enter(this);
		try
		{
			renderInto(this, ctx);
		}
		catch (ApiException ex)
		{
			// The error is reported against this tag and then rethrown unchanged.
			ctx.reportError(this, ex);
			throw ex;
		}
		finally
		{
			ctx.leave(this);
		}
	}

	public static void renderInto(TemplateInclude block, ScriptContext ctx)
			throws ApiException
	{
		ScriptContext sctx = null;
		OutputStream os = null;
		try
		{
			ScriptLoader loader = block.loadTemplate(ctx);
			// More than 200 nested templates are treated as a circular reference. The check runs
			// after loading the template but before it is pushed.
			if (ctx.shared.templateStack.size() > 200)
			{
				throw new TemplateException(
						block.getLabel(),
						"Unable to render template because scripts circular references.",
						block.tag);
			}
			// saveas takes precedence over to. Both to and onerror=clear buffer the output, so
			// nothing reaches the caller until run finishes.
			if (block.saveAsExpr != null)
			{
				String newName = ScriptUtils.resolvePath(ctx, block.basePath, block.saveAsExpr.evaluate(ctx));
				try
				{
					os = new FileOutputStream(newName);
				}
				catch (FileNotFoundException e)
				{
					throw new TemplateException(block.getLabel(),
							"Unable to render template because: " + e.getMessage() + ".",
							block.tag);
				}
				// Output goes straight to the file named by saveas, resolved against basePath.
				sctx = ctx.createChild(block, null, os);
			}
			else if ((block.toExpr != null)
					|| ((block.onErrorMode != null) && (ConnectorUtils.equalsIgnoreCase(
							block.onErrorMode, "clear"))))
			{
				os = new ByteArrayOutputStream();
				sctx = ctx.createChild(block, null, os);
			}
			else
				sctx = ctx.createChild(block, null, ctx.getOutput());
			// The child shares the parent's shared state and host, so templateStack and
			// globalNames are common to both.
			sctx.shared = ctx.shared;
			sctx.host = ctx.host;
			// Only globals that have a non-null value in the parent are copied into the child.
			for (int i = 0; i < sctx.shared.globalNames.size(); i++) {
				String key = (String) ctx.shared.globalNames.get(i);
				if (ctx.items.get(key) != null)
					sctx.items.put(key, ctx.items.get(key));
			}
			// _input starts from inputItem, then each named input item is merged in list order. A
			// name that does not exist stops the render before run.
			ScriptItem input = sctx.createItem("_input");
			input.merge(block.inputItem);
			Vector itemNames;
			if (block.inputExpr != null)
			{
				itemNames = ScriptUtils.splitList(
						ConnectorUtils.normalize(block.inputExpr
								.evaluate(ctx)), null);
				for (int i = 0; i < itemNames.size(); i++)
				{
					ScriptItem item = ctx.findItem((String) itemNames.elementAt(i));
					if (item != null)
						input.merge(item);
					else
						throw new TemplateException(block.getLabel(),
								"Item "
										+ itemNames.elementAt(i)
										+ " used as an input item does not exist.",
								block.tag);
				}
			}
			if (block.outputExpr != null)
			{
				itemNames = ScriptUtils.splitList(
						ConnectorUtils.normalize(block.outputExpr
								.evaluate(ctx)), null);
				for (int i = 0; i < itemNames.size(); i++)
				{
					// Each named output item, as returned by ctx.getItem, is placed in the child's
					// items under item.name, so the template can see it.
					ScriptItem item = ctx.getItem((String) itemNames.elementAt(i));
					sctx.items.put(item.name, item);
				}
			}
			// Pushed just before run and popped in the finally block below, which keeps the depth
			// check above accurate.
			ctx.shared.templateStack.push(loader.getScript());
			try
			{
				loader.run(sctx);

				// Buffered bytes are copied only after run returns normally, so on an error or
				// ScriptExit nothing buffered reaches the caller. Empty output writes nothing.
				if ((os instanceof ByteArrayOutputStream))
				{
					byte[] toBytes = ((ByteArrayOutputStream) os)
							.toByteArray();
					try
					{
						if ((toBytes != null) && (toBytes.length > 0))
						{
							if (block.toExpr == null)
								ctx.getOutput().write(toBytes);
							else
							{
								String to = block.toExpr.evaluate(ctx);
								// For example, "result.text" sets attribute text on item result. A
								// name with no dot, or one whose dot is the first character such
								// as ".x", is set whole on the default item.
								int pos = to.indexOf('.');
								ScriptItem toitem = null;
								if (pos > 0)
								{
									toitem = ctx.getItem(to.substring(0,
											pos));
									to = to.substring(pos + 1);
								}
								else
									toitem = ctx.getDefaultItem();
								toitem.setAttribute(to, ByteStrings.fromBytes(toBytes));
							}
						}
					}
					catch (Exception e)
					{
						// Any failure while writing or setting the attribute is rethrown as a
						// TemplateException carrying a description of the cause.
						throw new TemplateException(block.getLabel(), ErrorMessages.describe(e), block.tag);
					}
				}
			}
			catch (ScriptExit e)
			{
			}
			catch (ApiException e)
			{
				// Catch handlers get the error first; if none reports it handled, it is kept in
				// pendingError and rethrown after the finally block. An error a handler throws is
				// kept in its place.
				boolean handled = false;
				try
				{
					// A handler that throws takes the original error's place in pendingError.
					handled = block.handleError(e, ctx);
				}
				catch (ApiException ex)
				{
					block.pendingError = ex;
				}
				if ((!handled) && (block.pendingError == null))
					block.pendingError = e;
			}
			finally
			{
				// The template is popped before finally runs, so finally runs at the caller's
				// depth.
				ctx.shared.templateStack.pop();
				try
				{
					block.runFinally(ctx);
				}
				finally
				{
					// pendingError is cleared before it is thrown, so the next render starts
					// without it. Because this inner finally throws it, it replaces any exception
					// thrown by runFinally.
					if (block.pendingError != null)
					{
						ApiException ex = block.pendingError;
						block.pendingError = null;
						throw ex;
					}
				}
			}
		}
		finally
		{
			// Only a stream this method opened is closed, and a failure to close is ignored. When
			// output goes to ctx.getOutput(), os stays null and the caller's stream is left open.
			if (os != null)
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	protected void runFinally(ScriptContext ctx)
			throws ApiException
	{
		if (this.finallyBlock != null)
			this.finallyBlock.run(ctx);
	}

	protected boolean handleError(ApiException ex, ScriptContext ctx)
			throws ApiException
	{
		// Each handler receives the error and runs. The first one that reports the error handled
		// stops the loop, and later handlers do not run.
		for (int i = 0; i < this.catchHandlers.size(); i++)
		{
			CatchBlock h = (CatchBlock) this.catchHandlers.elementAt(i);
			h.setError(ex);
			h.run(ctx);
			if (h.isHandled())
				return true;
		}
		return false;
	}

	private ScriptLoader loadTemplate(ScriptContext ctx)
			throws ApiException
	{
		ScriptLoader doc = null;
		if (this.templateDataExpr != null)
		{
			// The evaluated text is loaded directly as template source, with basePath as its
			// directory.
			String templateData = this.templateDataExpr.evaluate(ctx);
			doc = new FileScriptLoader(null);
			((FileScriptLoader) doc).loadSource(this.basePath, null, templateData, null, null);
		}
		else
		{
			String base = this.basePath;
			String templateName = this.templateExpr.evaluate(ctx);
			boolean isZipped = false;
			if (templateName.startsWith("template://"))
			{
				isZipped = true;
				templateName = templateName.substring("template://"
						.length());
			}
			if (templateName.startsWith("compiled://"))
				templateName = templateName.substring("compiled://"
					.length());
			templateName = ScriptUtils.substitute(templateName, this.inputItem);
			// Names ending in .xlsx or .xltx are also loaded as zipped.
			if ((!isZipped) && (templateName != null)
					&& ((templateName.endsWith(".xlsx")) || (templateName
							.endsWith(".xltx"))))
			{
				isZipped = true;
			}
			// The name from before path resolution is kept for the "does not exist" message.
			String lookupname = templateName;
			// A name containing ~ is resolved as a home path; otherwise it is resolved against the
			// base directory when one is set.
			if (templateName.indexOf('~') != -1)
				templateName = ScriptUtils.resolveHomePath(ctx, templateName);
			else if (base != null)
				templateName = ScriptUtils
						.resolvePath(ctx, base, templateName);
			if (!this.runLocal)
				base = ScriptUtils.getDirectory(templateName);
			if (isZipped)
			{
				// An opened resource stream uses the template's parent directory as its base. With
				// no stream, including when ctx is null, the loader reads from the path using
				// base.
				InputStream is = ctx == null ? null : ctx.openResource(templateName);
				if (is != null)
				{
					doc = new TemplateScriptLoader(templateName, new File(templateName).getParent());
					((TemplateScriptLoader) doc).load(is);
				}
				else
				{
					doc = new TemplateScriptLoader(templateName, base);
					((TemplateScriptLoader) doc).load();
				}
			}
			else
			{
				// Lookup order: a compiled template when feature 1 is enabled, then findTemplate,
				// then a compiled template again, and finally a plain file.
				if (Features.isEnabled(1))
					doc = ScriptUtils.findCompiledTemplate(ctx, templateName, base);
				if (doc == null)
					doc = ScriptUtils.findTemplate(
							ctx, templateName, base,
							templateName);
				if (doc == null)
					doc = ScriptUtils.findCompiledTemplate(ctx, templateName, base);
				if (doc == null)
				{
					FileScriptLoader fileLoader = new FileScriptLoader(
							templateName, base);
					// A missing file fails here, and the message names the template as it was
					// written.
					if (!fileLoader.exists())
						throw new ApiException("rsb:parse", "The file '"
								+ lookupname + "' does not exist.");
					fileLoader.loadFile();
					doc = fileLoader;
				}
			}
		}
		return doc;
	}

	@Override
	public void addChild(TemplateElement t)
			throws TemplateException
	{
		// Only one finally is accepted. Any other child tag is recorded in parseError and thrown.
		if ((t.handler instanceof CatchBlock))
		{
			// Catch children are attached to this tag and added in order to catchHandlers.
			this.tag.attachChild(t);
			this.catchHandlers.addElement(t.handler);
		}
		else if ((t.handler instanceof FinallyBlock))
		{
			// A second finally throws at once, so only the first one is kept.
			if (this.finallyBlock != null)
				throw new TemplateException(TagAliases.qualify(
						getLabel(), "script"), TagAliases.qualify(
						getLabel(), "finally")
						+ " can not be repeated within a " + TagAliases.qualify(
								getLabel(), "script") + " section.", this.tag);
			this.finallyBlock = ((FinallyBlock) t.handler);
			this.tag.attachChild(t);
		}
		else
		{
			// The message is stored in parseError as well as thrown.
			this.parseError = ("Only " + TagAliases.qualify(
					getLabel(), "catch") + " or " + TagAliases.qualify(
					getLabel(), "finally") + " may be used within " + getLabel() + ".");
			throw new TemplateException(getLabel(), this.parseError, this.tag);
		}
	}

	@Override
	public void handleItem(ScriptContext ctx, ScriptItem item)
			throws ApiException
	{
	}

	public String getLabel()
	{
		return this.label;
	}
}
