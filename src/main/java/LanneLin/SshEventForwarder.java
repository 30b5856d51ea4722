/*
 * Owns an SshClient that is built and given default settings in the constructor, and passes every
 * event callback on to an optional SshEventListener. When no listener was given, each event is
 * ignored. execute passes configuration lines straight to the client.
 */
package LanneLin;

public class SshEventForwarder
  implements SshEventSink
{
  /**
   * Set once by the constructor and used by execute.
   */
  private SshClient sshClient = null;
  /**
   * May be null; every callback checks it before forwarding.
   */
  private SshEventListener listener = null;

  public SshEventForwarder()
  {
    // Chains to the two-argument constructor with a null listener and a null target.
    this(null);
  }

  public SshEventForwarder(SshEventListener listener)
  {
    this(listener, null);
  }

  /**
   * notificationTarget defaults to this forwarder. Defaults are applied while initializing is set,
   * and it is reset at the end. A ComponentException while applying them is swallowed, leaving only the
   * settings made before the failure.
   */
  public SshEventForwarder(SshEventListener listener, Object notificationTarget)
  {
    this.listener = listener;
    try
    {
      // The forwarder passes itself as the event sink, and also as the notification target when
      // none is given.
      this.sshClient = new SshClient(this, notificationTarget == null ? this : notificationTarget);
      this.sshClient.initializing = true;
      this.sshClient.setFirewallAutoDetect(false);
      this.sshClient.setFirewallHost("");
      this.sshClient.setFirewallType(0);
      this.sshClient.setKeepAlive(false);
      this.sshClient.setFirewallPassword("");
      this.sshClient.setFirewallUser("");
      this.sshClient.setAuthMode(2);
      this.sshClient.setCompressionAlgorithms("none,zlib");
      this.sshClient.setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
      this.sshClient.setKeyExchangeAlgorithms("");
      this.sshClient.setHost("");
      // Port 22 is the standard SSH port.
      this.sshClient.setPort(22);
      this.sshClient.setUser("");
      this.sshClient.setStartOffset(0L);
      this.sshClient.setTimeout(60);
    }
    catch (ComponentException e)
    {
    }
    this.sshClient.initializing = false;
  }

  /**
   * Hands the line to SshClient.config and rethrows ComponentException unchecked as ComponentRuntimeException.
   */
  public String execute(String line)
  {
    try
    {
      return this.sshClient.config(line);
    }
    catch (ComponentException ex)
    {
      throw new ComponentRuntimeException(ex);
    }
  }

  @Override
  public void onStatus(int code, String message)
  {
    // Each callback forwards its arguments unchanged and only when a listener is set. The same
    // pattern runs through every callback below.
    if (this.listener != null)
      this.listener.onStatus(code, message);
  }

  @Override
  public void onLine(String line, int code, String message)
  {
    if (this.listener != null)
      this.listener.onLine(line, code, message);
  }

  @Override
  public void onTransfer(String localPath, String remotePath, boolean up, long length, String md, boolean done)
  {
    if (this.listener != null)
      this.listener.onTransfer(localPath, remotePath, up, length, md, done);
  }

  @Override
  public void onError(int code, String message)
  {
    if (this.listener != null)
      this.listener.onError(code, message);
  }

  @Override
  public void onDebug(int level, String name, String message)
  {
    if (this.listener != null)
      this.listener.onDebug(level, name, message);
  }

  @Override
  public void onAuthPrompt(int type, String name, String instructions, String prompt)
  {
    if (this.listener != null)
      this.listener.onAuthPrompt(type, name, instructions, prompt);
  }

  @Override
  public void onDisplay(int format, String name, String message)
  {
    if (this.listener != null)
      this.listener.onDisplay(format, name, message);
  }

  @Override
  public void onNames(String[] message)
  {
    if (this.listener != null)
      this.listener.onNames(message);
  }

  @Override
  public void onListing(String fileName, String permissions, String modifyTime, String[] group, boolean size)
  {
    if (this.listener != null)
      this.listener.onListing(fileName, permissions, modifyTime, group, size);
  }

  @Override
  public void onBlock(byte[] data, String name, String instructions, String prompt, String message, String fileName, boolean[] echo)
  {
    // The arrays are passed by reference, so any element the listener writes into echo is visible
    // to the caller.
    if (this.listener != null)
      this.listener.onBlock(data, name, instructions, prompt, message, fileName, echo);
  }

  @Override
  public void onText(String line)
  {
    if (this.listener != null)
      this.listener.onText(line);
  }

  @Override
  public void onNotice(int format, String title, String message)
  {
    if (this.listener != null)
      this.listener.onNotice(format, title, message);
  }

  @Override
  public void onChunk(int id, String selector, String value, long offset, int count, byte[] update, boolean[] message)
  {
    if (this.listener != null)
      this.listener.onChunk(id, selector, value, offset, count, update, message);
  }
}
