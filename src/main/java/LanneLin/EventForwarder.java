package LanneLin;

 /**
  * Forwards every dispatcher event to a single EventSink. With no listener, each fire method does
  * nothing.
  */
 public class EventForwarder
   implements EventDispatcher
 {
   private ComponentBase base = null;
   private EventSink listener = null;

   public EventForwarder()
   {
     this(null);
   }

   public EventForwarder(EventSink iListener) {
     this(iListener, null);
   }

   public EventForwarder(EventSink iListener, Object iTrackingContext)
   {
     this.listener = iListener;

     try {
       // The tracking context defaults to this forwarder.
       this.base = new ComponentBase(this, iTrackingContext == null ? this : iTrackingContext);
       // Events are suppressed while the defaults are set, so that setup fires no change events.
       this.base.suppressEvents = true;
       this.base.setEnabled(false);
       this.base.setIndex(0);
       this.base.setName("");
       this.base.setMode(0);
       this.base.setValue("");
     } catch (ComponentException ec) {
     }
     // Suppression is lifted after the try, so events are re-enabled even when setup throws a
     // ComponentException, which is swallowed.
     this.base.suppressEvents = false;
   }

   /**
    * Rethrows the checked ComponentException as the unchecked ComponentRuntimeException.
    */
   public String resolve(String key)
   {
     try {
       return this.base.evaluate(key);
     } catch (ComponentException ex) {
       throw new ComponentRuntimeException(ex);
     }
   }

   @Override
   public void fireLog(String level, String attribute, int type, String message)
   {
     if (this.listener != null)
       this.listener.log(level, attribute, type, message);
   }

   @Override
   public void fireAttributeChanged(String attribute, String oldVal, String newVal)
   {
     if (this.listener != null)
       this.listener.attributeChanged(attribute, oldVal, newVal);
   }

   @Override
   public void fireReset()
   {
     if (this.listener != null)
       this.listener.reset();
   }

   @Override
   public void fireStatus(String level, String attribute, int type, String message)
   {
     if (this.listener != null)
       this.listener.status(level, attribute, type, message);
   }

   @Override
   public void fireError(int type, String error)
   {
     if (this.listener != null)
       this.listener.error(type, error);
   }

   @Override
   public void fireValueChanged(String oldValue, String newValue)
   {
     if (this.listener != null)
       this.listener.valueChanged(oldValue, newValue);
   }

   @Override
   public void fireSetting(String level, String attribute, String oldValue, String newValue)
   {
     if (this.listener != null)
       this.listener.setting(level, attribute, oldValue, newValue);
   }

   @Override
   public void fireWarning(String level, String attribute, String oldValue)
   {
     if (this.listener != null)
       this.listener.warning(level, attribute, oldValue);
   }

   @Override
   public void fireInfo(String level, String attribute, String oldValue)
   {
     if (this.listener != null)
       this.listener.info(level, attribute, oldValue);
   }

   @Override
   public void fireMessage(String attribute)
   {
     if (this.listener != null)
       this.listener.message(attribute);
   }

   @Override
   public void fireUsage(String pcLevel, String PcAttribute, String PcMessage, String PcUsage)
   {
     if (this.listener != null)
       this.listener.usage(pcLevel, PcAttribute, PcMessage, PcUsage);
   }

   @Override
   public void fireDetailedError(int type, String message, int severity, String detail, String area, String helpContext, String helpLink, int helpId)
   {
     if (this.listener != null)
       this.listener.detailedError(type, message, severity, detail, area, helpContext, helpLink, helpId);
   }
 }
