/*
 * Wraps a CodecEngine that calls back into this object as its SheetCallback. Each callback is
 * relayed to an optional StreamEventListener under that listener's own method names. transform
 * sends strings through the engine and turns its checked exception into an unchecked one.
 */
package LanneLin;

public class CodecWrapper implements SheetCallback {
   private CodecEngine engine = null;
   private StreamEventListener listener = null;

   public CodecWrapper() {
      this(null);
   }

   public CodecWrapper(StreamEventListener listener) {
      this(listener, null);
   }

   /**
    * The engine gets this wrapper as its callback, and also as its owner when owner is null;
    * initializing stays true while the empty defaults and format 0 are applied.
    */
   public CodecWrapper(StreamEventListener listener, Object owner) {
      this.listener = listener;

      try {
         this.engine = new CodecEngine(this, owner == null ? this : owner);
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
    * Each callback below does nothing when no listener was given; the cancel and answer arrays are
    * passed on as the same objects, so a listener writing into them is seen by the caller.
    */
   @Override
   public void onRowCount(int percent, boolean[] cancel) {
      if (this.listener != null) {
         this.listener.onFlags(percent, cancel);
      }

   }

   @Override
   public void onRow(int status) {
      if (this.listener != null) {
         this.listener.onCode(status);
      }

   }

   @Override
   public void onCell(String name, int code, int flags, String message, boolean[] answer) {
      if (this.listener != null) {
         this.listener.onEntry(name, code, flags, message, answer);
      }

   }

   @Override
   public void onColumns(String[] items, boolean[] cancel) {
      if (this.listener != null) {
         this.listener.onNames(items, cancel);
      }

   }

   @Override
   public void onData(byte[] data, String name, long position, int length) {
      if (this.listener != null) {
         this.listener.onData(data, name, position, length);
      }

   }
}
