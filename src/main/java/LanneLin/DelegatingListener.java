/*
 * Passes every ListenerBase event it receives, unchanged, to the ListenerBase it was built with,
 * so the delegate sees the same calls as if it were registered directly.
 */
package LanneLin;

class DelegatingListener extends ListenerBase {
   private ListenerBase delegate;

   /**
    * delegate must not be null, since each forwarding method calls it without a check.
    */
   DelegatingListener(ListenerBase delegate) {
      this.delegate = delegate;
   }

   @Override
   protected void fireError(String source, int code, String message) {
      this.delegate.fireError(source, code, message);
   }

   @Override
   protected void fireConfirm(String source, int code, boolean[] result) {
      this.delegate.fireConfirm(source, code, result);
   }

   @Override
   protected void fireData(String source, byte[] data, boolean last) {
      this.delegate.fireData(source, data, last);
   }

   @Override
   protected void fireWarning(String source, int code, String message) {
      this.delegate.fireWarning(source, code, message);
   }

   @Override
   protected void fireLog(String source, int level, String message) {
      this.delegate.fireLog(source, level, message);
   }

   @Override
   public void fireMessage(String message) {
      this.delegate.fireMessage(message);
   }

   /**
    * Output arrays such as accept and the out parameters of fireAuthRequest are forwarded by
    * reference, so values the delegate stores in them reach the original caller.
    */
   @Override
   public void fireServerAuthentication(Object sender, byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
      this.delegate.fireServerAuthentication(sender, certificate, subject, issuer, status, accept);
   }

   @Override
   public void fireStatus(Object sender, String message) {
      this.delegate.fireStatus(sender, message);
   }

   @Override
   public void fireAuthRequest(Object sender, String name, String value, int[] codeOut, String[] firstOut, String[] secondOut, String[] thirdOut) {
      this.delegate.fireAuthRequest(sender, name, value, codeOut, firstOut, secondOut, thirdOut);
   }
}
