/*
 * Turns a setm template element into assignment statements and runs them against a script context.
 * The constructor reads the item and ns attributes and keeps the element text as code. Each run
 * splits that code into name=value lines, builds a SetStatement per line and executes them in
 * order, with the context told on entry and exit.
 */
package LanneLin;

import java.util.Enumeration;
import java.util.Vector;

public class SetTag implements TemplateNode {
   /**
    * getTagName, used in every error message, comes from these four aliases.
    */
   static final TagAliases TAG_NAMES = new TagAliases("setm", "rsb:setm", "api:setm", "arc:setm");
   private String tagName = null;
   private String itemName;
   private String namespace;
   private String code;
   private TemplateElement element;

   public SetTag(TemplateElement element) throws TemplateException {
      this.element = element;
      this.tagName = TAG_NAMES.nameOf(element);
      String item = null;
      String text = this.element.getText();
      String ns = null;
      Enumeration attributes = this.element.attributes.elements();

      while (attributes.hasMoreElements()) {
         TemplateAttribute attribute = (TemplateAttribute)attributes.nextElement();
         String name = attribute.getName();
         String value = attribute.getValue();
         if (name.equals("item")) {
            item = value;
         } else {
            // Only item and ns are accepted, and a missing attribute leaves its value null.
            if (!name.equals("ns")) {
               throw new TemplateException(this.getTagName(), "Unknown attribute \"" + name + "\".", this.element);
            }

            ns = value;
         }
      }

      this.storeValues(item, text, ns);
   }

   private void storeValues(String itemName, String code, String namespace) throws TemplateException {
      this.itemName = itemName;
      this.code = code;
      this.namespace = namespace;
   }

   @Override
   public void run(ScriptContext context) throws ApiException {
      context.setLine(this.element.line);
      context.enter(this);

      // leave always runs. On failure, reportError sees the error before it is rethrown.
      try {
         this.execute(this, context);
      } catch (ApiException e) {
         context.reportError(this, e);
         throw e;
      } finally {
         context.leave(this);
      }
   }

   public static void execute(SetTag tag, ScriptContext context) throws ApiException {
      // All lines are parsed before any runs, so a malformed line fails the tag without applying
      // anything; a failing statement leaves earlier ones applied and is rethrown with the whole
      // code in the message.
      Vector statements = parseSetCodes(tag);

      try {
         for(int i = 0; i < statements.size(); ++i) {
            SetStatement.execute((SetStatement)statements.get(i), context);
         }

      } catch (ApiException e) {
         throw new TemplateException(tag.getTagName(), "Failed to execute set code: \"" + tag.code + "\". Error: " + ConnectorUtils.getMessage(e), tag.element);
      }
   }

   private static Vector parseSetCodes(SetTag tag) throws ApiException {
      Vector statements = new Vector();
      String newline = "\n";
      String[] lines = ConnectorUtils.split(tag.code, newline);
      if (lines != null) {
         for(int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            if (!ConnectorUtils.isEmpty(line)) {
               int equalsIndex = line.indexOf('=');
               // A line with no '=' or with '=' in first position is rejected; splitting at the
               // first '=' lets the value contain '=', so a = b=c gives value b=c.
               if (equalsIndex <= 0) {
                  throw new TemplateException(tag.getTagName(), "Invalid set code: \"" + line + "\".", tag.element);
               }

               String name = line.substring(0, equalsIndex).trim();
               String value = line.substring(equalsIndex + 1).trim();
               // For example a = '''x followed by a line y''' yields x, a newline, then y;
               // continuation lines are joined untrimmed, and an unclosed value runs to the end of
               // the code.
               if (value.startsWith("'''")) {
                  // a triple-quoted value continues over the following lines
                  value = value.substring(3);

                  while(!value.endsWith("'''") && i < lines.length - 1) {
                     value = value + newline;
                     ++i;
                     value = value + lines[i];
                  }

                  if (value.endsWith("'''")) {
                     value = value.substring(0, value.length() - 3);
                  }
               } else if (value.startsWith("\"")) {
                  value = value.substring(1);
                  if (value.endsWith("\"")) {
                     value = value.substring(0, value.length() - 1);
                  }
               }

               statements.add(new SetStatement(tag.getTagName(), tag.itemName, name, value, tag.namespace, null));
            }
         }
      }

      return statements;
   }

   public String getTagName() {
      return this.tagName;
   }
}
