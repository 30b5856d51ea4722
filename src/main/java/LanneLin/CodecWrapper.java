package LanneLin;

public class CodecWrapper implements CodecEvents {
   private CodecEngine engine = null;
   private CodecListener listener = null;

   public CodecWrapper() {
      this(null);
   }

   public CodecWrapper(CodecListener listener) {
      this(listener, null);
   }

   /**
    * If no owner is given, the engine reports this wrapper as the owner.
    */
   public CodecWrapper(CodecListener listener, Object owner) {
      this.listener = listener;

      try {
         this.engine = new CodecEngine(this, owner == null ? this : owner);
         // Defaults are applied while initializing is true. The flag is cleared afterwards even if
         // a setter threw.
         this.engine.initializing = true;
         this.engine.setEnabled(false);
         this.engine.setInput("");
         this.engine.setOutput("");
         this.engine.setPath("");
         this.engine.setFormat(0);
      } catch (ComponentException e) {
      }

      this.engine.initializing = false;
   }

   /**
    * The checked ComponentException is rethrown unchecked.
    */
   public String transform(String value) {
      try {
         return this.engine.transform(value);
      } catch (ComponentException e) {
         throw new ComponentRuntimeException(e);
      }
   }

   /**
    * With no listener, events are dropped and the cancel or answer arrays are left as the engine
    * passed them.
    */
   @Override
   public void onProgress(int percent, boolean[] cancel) {
      if (this.listener != null) {
         this.listener.onProgress(percent, cancel);
      }

   }

   @Override
   public void onStatus(int status) {
      if (this.listener != null) {
         this.listener.onStatus(status);
      }

   }

   @Override
   public void onPrompt(String name, int code, int flags, String message, boolean[] answer) {
      if (this.listener != null) {
         this.listener.onPrompt(name, code, flags, message, answer);
      }

   }

   @Override
   public void onItems(String[] items, boolean[] cancel) {
      if (this.listener != null) {
         this.listener.onItems(items, cancel);
      }

   }

   @Override
   public void onData(byte[] data, String name, long position, int length) {
      if (this.listener != null) {
         this.listener.onData(data, name, position, length);
      }

   }
}
