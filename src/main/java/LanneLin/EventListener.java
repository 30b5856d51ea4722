/*
 * Callback contract for reporting log text, errors and codes, numbered results and raw received
 * bytes.
 */
package LanneLin;

public abstract interface EventListener
{
  public abstract void logAtLevel(int level, String message);

  public abstract void logWithCode(String source, int code, String message);

  public abstract void logError(int code, String message);

  public abstract void logInfo(int code, String message);

  public abstract void reportCode(String source, int code);

  public abstract void logDetailed(int level, String message, String detail);

  public abstract void reportArrayResult(String name, int code, String message, int index, String value, int[] values);

  public abstract void reportResult(String name, int code, String message, int index, String value);

  public abstract void reportRange(String name, int code, String message, int index, String value, int start, int end);

  /**
   * handled is an array, so an implementation can write into it for the caller to read after the
   * call returns.
   */
  public abstract void handleBytes(byte[] data, String host, String localPort, String remotePort, boolean[] handled);

  public abstract void logText(String text);
}
