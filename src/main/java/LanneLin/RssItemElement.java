/*
 * Template node for a push element that writes one item to the context's output. The constructor
 * turns its attributes into expressions. run wraps writeElement with line tracking, enter/leave
 * and error reporting. writeElement picks the named item, or the default item, optionally
 * replacing it with a copy. It sets rss:title and rss:description from attributes or from the
 * rendered children, pushes an optional meta item and writes the item. It then restores the
 * previous title and description and pops the meta item.
 */
package LanneLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RssItemElement implements TemplateNode {
  static final TagAliases PUSH_NAMES = new TagAliases("push", "rsb:push", "api:push", "arc:push");
  private String name = null;
  private TemplateElement spec;
  private TemplateExpression titleElement;
  private TemplateExpression descriptionElement;
  private TemplateExpression itemElement;
  private TemplateExpression metaElement;
  private TemplateExpression encodingElement;
  private ScriptItem outputElement;

  /**
   * "item" and "title" must match exactly; "desc", "meta" and "encod" match as prefixes, e.g.
   * "description" or "metadata", ignoring case. Any other attribute throws TemplateException.
   */
  public RssItemElement(TemplateElement element) throws TemplateException {
    this.spec = element;
    this.name = PUSH_NAMES.nameOf(this.spec);
    Enumeration keys = this.spec.attributes.elements();

    while(keys.hasMoreElements()) {
      TemplateAttribute attrib = (TemplateAttribute)keys.nextElement();
      String key = attrib.getName();
      String value = attrib.getValue();
      if (key.equalsIgnoreCase("item")) {
        this.itemElement = new TemplateExpression(value, this.spec);
      } else if (key.equalsIgnoreCase("title")) {
        this.titleElement = new TemplateExpression(value, this.spec);
      } else if (key.toLowerCase().startsWith("desc")) {
        this.descriptionElement = new TemplateExpression(value, this.spec);
      } else if (key.toLowerCase().startsWith("meta")) {
        this.metaElement = new TemplateExpression(value, this.spec);
      } else {
        if (!key.toLowerCase().startsWith("encod")) {
          throw new TemplateException(this.getName(), "Unknown attribute " + key + ".", this.spec);
        }

        this.encodingElement = new TemplateExpression(value, this.spec);
      }
    }

  }

  @Override
  public void run(ScriptContext context) throws ApiException {
    context.setLine(this.spec.line);
    context.enter(this);

    try {
      writeElement(this, context);
    } catch (ApiException ex) {
      // The error is reported to the context and then rethrown; leave runs either way.
      context.reportError(this, ex);
      throw ex;
    } finally {
      context.leave(this);
    }

  }

  public static void writeElement(RssItemElement that, ScriptContext context) throws ApiException {
    String title = null;
    String desc = null;
    Vector oldDesc = null;
    Vector oldTitle = null;
    boolean isCdata = false;
    if (that.encodingElement != null) {
      String nodeEncodingStr = that.encodingElement.evaluate(context);
      // Only "cdata", in any case, turns on CDATA; other encodings are ignored.
      if (nodeEncodingStr.toLowerCase().equals("cdata")) {
        isCdata = true;
      }
    }

    if (that.itemElement != null) {
      // A named item that the context cannot find throws; the name expression is evaluated again
      // for the message.
      that.outputElement = context.findItem(that.itemElement.evaluate(context));
      if (that.outputElement == null) {
        throw new TemplateException(that.getName(), "No such item " + that.itemElement.evaluate(context), that.spec);
      }

      if (context.options.copyItems) {
        // Unless feature 40 or 41 is enabled, the item is replaced by a copy with its values and
        // the original is cleared of all attributes.
        if (!Features.isEnabled(40) && !Features.isEnabled(41)) {
          ScriptItem clone = ScriptItem.copy(that.outputElement, true);
          that.outputElement.clear("*");
          that.outputElement = clone;
        }
      }
    } else {
      that.outputElement = context.getDefaultItem();
    }

    // With context flag 8 set, title and description are skipped entirely, including the rendering
    // of children.
    if (!context.hasFlag(8)) {
      if (that.titleElement != null) {
        title = that.titleElement.evaluate(context);
      }

      if (that.descriptionElement == null) {
        // Without a desc attribute, the rendered child content becomes the description
        OutputStream previousOutput = null;

        try {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          previousOutput = context.getOutput();
          context.setOutput(bos);
          that.writeChildren(context);
          byte[] content = bos.toByteArray();
          if (content.length > 0) {
            // Rendered children still reach the previous output, as well as becoming the
            // description.
            if (previousOutput != null) {
              previousOutput.write(content);
            }

            desc = ByteStrings.decode(content);
          }
        } catch (IOException ex) {
          throw new TemplateException(that.getName(), "Unable to write to the template stream.", that.spec);
        } finally {
          context.setOutput(previousOutput);
          // An empty decoded string counts as no description, so no attribute is set.
          if (desc != null && desc.equals("")) {
            desc = null;
          }

        }
      } else {
        desc = that.descriptionElement.evaluate(context);
      }

      // Description and title are set only while the item is written, then restored
      if (desc != null) {
        oldDesc = that.outputElement.getAttributeValues("rss:description", false);
        that.outputElement.setAttribute("rss:description", desc);
      }

      if (title != null) {
        oldTitle = that.outputElement.getAttributeValues("rss:title", false);
        that.outputElement.setAttribute("rss:title", title);
      }
    }

    if (isCdata) {
      // Unlike title and description, this marker is not removed after writing.
      that.outputElement.setAttribute("_cdata_description", "true");
    }

    ScriptItem metaItem = null;
    if (that.metaElement != null) {
      // A meta name that matches no item is silently ignored, unlike a missing item.
      metaItem = context.findItem(that.metaElement.evaluate(context));
    }

    if (metaItem != null) {
      context.pushMeta(metaItem);
    }

    try {
      context.writeItem(that.outputElement);
    } finally {
      // Restoring repeats the flag 8 check, so only values that were set are put back.
      if (!context.hasFlag(8)) {
        if (desc != null) {
          that.outputElement.setAttributeValues("rss:description", oldDesc);
        }

        if (title != null) {
          that.outputElement.setAttributeValues("rss:title", oldTitle);
        }
      }

      if (metaItem != null) {
        context.popMeta();
      }

    }

  }

  /**
   * Runs each child element's handler in order; children without a handler, or a missing spec,
   * produce nothing.
   */
  protected void writeChildren(ScriptContext context) throws ApiException {
    if (this.spec == null) {
      return;
    }

    Vector children = this.spec.getChildren();

    for(int i = 0; i < children.size(); ++i) {
      TemplateElement child = (TemplateElement)children.get(i);
      TemplateNode childNode = child.handler;
      if (childNode != null) {
        childNode.run(context);
      }
    }

  }

  public String getName() {
    return this.name;
  }
}
