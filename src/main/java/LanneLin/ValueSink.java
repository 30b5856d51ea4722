/*
 * Receives five kinds of output: a string array with a boolean array, four strings, three strings
 * with bytes, an int with a string, and a pair of strings.
 */
package LanneLin;

public abstract interface ValueSink
{
  public abstract void putArray(String paramString, String[] paramArrayOfString, String paramString1, boolean[] paramArrayOfBoolean);

  public abstract void putAttribute(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract void putBytes(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte);

  public abstract void putError(int paramInt, String paramString);

  public abstract void putValue(String paramString1, String paramString2);
}
