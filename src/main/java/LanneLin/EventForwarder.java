/*
 * Implements ParseEventHandler by passing each callback, with its arguments unchanged and in
 * order, to an optional ParseEventSink. It also keeps a ComponentBase whose evaluate backs
 * resolve. The constructors chain to the three-argument one, which uses this object as the
 * tracking context when none is supplied.
 */
package LanneLin;

 /**
  * Forwards every dispatcher event to a single ParseEventSink. With no listener, each fire method does
  * nothing.
  */
 public class EventForwarder
   implements ParseEventHandler
 {
   /**
    * Created once in the constructor and used only by resolve.
    */
   private ComponentBase base = null;
   private ParseEventSink listener = null;

   public EventForwarder()
   {
     this(null);
   }

   /**
    * Passes a null tracking context, which the three-argument constructor replaces with this
    * object.
    */
   public EventForwarder(ParseEventSink iListener) {
     this(iListener, null);
   }

   public EventForwarder(ParseEventSink iListener, Object iTrackingContext)
   {
     this.listener = iListener;

     // Setup runs with suppressEvents set, and the flag is cleared afterward either way; a
     // ComponentException from any setter skips the remaining setters and is ignored.
     try {
       this.base = new ComponentBase(this, iTrackingContext == null ? this : iTrackingContext);
       this.base.suppressEvents = true;
       this.base.setEnabled(false);
       this.base.setIndex(0);
       this.base.setName("");
       this.base.setMode(0);
       this.base.setValue("");
     } catch (ComponentException ec) {
     }
     this.base.suppressEvents = false;
   }

   public String resolve(String key)
   {
     // Turns the checked ComponentException into the unchecked ComponentRuntimeException, so
     // callers need not declare it.
     try {
       return this.base.evaluate(key);
     } catch (ComponentException ex) {
       throw new ComponentRuntimeException(ex);
     }
   }

   @Override
   public void onOpenTag(String level, String attribute, int type, String message)
   {
     if (this.listener != null)
       this.listener.onOpenTag(level, attribute, type, message);
   }

   @Override
   public void onPi(String attribute, String oldVal, String newVal)
   {
     if (this.listener != null)
       this.listener.onPi(attribute, oldVal, newVal);
   }

   @Override
   public void onBegin()
   {
     if (this.listener != null)
       this.listener.onBegin();
   }

   @Override
   public void onCloseTag(String level, String attribute, int type, String message)
   {
     if (this.listener != null)
       this.listener.onCloseTag(level, attribute, type, message);
   }

   @Override
   public void onCode(int type, String error)
   {
     if (this.listener != null)
       this.listener.onCode(type, error);
   }

   @Override
   public void onPair(String oldValue, String newValue)
   {
     if (this.listener != null)
       this.listener.onPair(oldValue, newValue);
   }

   @Override
   public void onNotation(String level, String attribute, String oldValue, String newValue)
   {
     if (this.listener != null)
       this.listener.onNotation(level, attribute, oldValue, newValue);
   }

   @Override
   public void onDoctype(String level, String attribute, String oldValue)
   {
     if (this.listener != null)
       this.listener.onDoctype(level, attribute, oldValue);
   }

   @Override
   public void onEntityDecl(String level, String attribute, String oldValue)
   {
     if (this.listener != null)
       this.listener.onEntityDecl(level, attribute, oldValue);
   }

   @Override
   public void onText(String attribute)
   {
     if (this.listener != null)
       this.listener.onText(attribute);
   }

   @Override
   public void onEntity(String pcLevel, String PcAttribute, String PcMessage, String PcUsage)
   {
     if (this.listener != null)
       this.listener.onEntity(pcLevel, PcAttribute, PcMessage, PcUsage);
   }

   @Override
   public void onEvent(int type, String message, int severity, String detail, String area, String helpContext, String helpLink, int helpId)
   {
     if (this.listener != null)
       this.listener.onEvent(type, message, severity, detail, area, helpContext, helpLink, helpId);
   }
 }
