/*
 * Wraps a ys engine behind plain public calls. The constructor builds the engine with this facade
 * as its first argument and applies a fixed set of defaults. After that, each operation either
 * calls an engine method directly or writes through the object returned by engine.e(). The start
 * variants differ only in which qh constructor they use before handing the qh to engine.a.
 * setStoreType turns a store name into a numeric code that it writes through writeInt.
 */
package LanneLin;

/**
 * Every public operation below rethrows a checked ComponentException wrapped in ComponentRuntimeException. The onStatus and onProgress overrides pass
 * events on only when a listener was given.
 */
public class KeyStoreFacade implements ProgressHandler
{
  /**
   * Assigned once in the constructor and used by every operation afterwards.
   */
  private ys engine = null;
  /**
   * May stay null; the two overrides at the end check it before forwarding anything.
   */
  private StatusListener listener = null;

  public KeyStoreFacade()
  {
    // Chains to the two-argument constructor, so both the listener and the adapter end up null.
    this(null);
  }

  public KeyStoreFacade(StatusListener listener)
  {
    this(listener, null);
  }

  /**
   * With no throwableAdapter, this instance is passed as the engine's second argument. A ComponentException
   * thrown while the defaults are applied is swallowed, so construction itself never fails on it.
   */
  public KeyStoreFacade(StatusListener listener, Object throwableAdapter)
  {
    this.listener = listener;
    try
    {
      // The facade itself goes in as the engine's first argument.
      this.engine = new ys(this, 
        throwableAdapter == null ? this : throwableAdapter);
      // bF is true only while the defaults below run; it is reset after the try block, so it ends
      // false whether the defaults all finished or one of them threw.
      this.engine.bF = true;

      // The defaults run in this order, and a ComponentException from any one of them skips every
      // call after it.
      this.engine.e(false);
      this.engine.a(2);
      this.engine.b(new byte[0]);
      this.engine.a(new byte[0]);
      this.engine.a("");
      this.engine.c(new byte[0]);
      this.engine.b("");
      this.engine.c(false);
      this.engine.f(false);
      this.engine.a(false);
      this.engine.b(false);
    }
    catch (ComponentException e)
    {
    }
    this.engine.bF = false;
  }

  public void start()
  {
    try
    {
      // Uses the no-argument qh constructor, so no store type, id, password or location is
      // supplied.
      this.engine.a(new qh());
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void startWithStrings(int storeType, String certId, String password, String location)
  {
    try
    {
      this.engine.a(new qh(storeType, certId, password, location));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void startWithExtras(int storeType, String certId, String password, String location, String extra)
  {
    try
    {
      this.engine.a(new qh(storeType, certId, password, location, extra));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void startWithBytes(int storeType, byte[] certId, String password, String location)
  {
    try
    {
      // The id bytes are cloned before qh receives them, so later changes to the caller's array do
      // not reach it; a null array stays null.
      this.engine.a(new qh(storeType, certId != null ? certId.clone() : null, password, location));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void startWithBytesExtra(int storeType, byte[] certId, String password, String location, String extra)
  {
    try
    {
      // Same cloning rule as startWithBytes, with the extra string passed last.
      this.engine.a(new qh(storeType, certId != null ? certId.clone() : null, password, location, extra));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void writeString(String value)
  {
    try
    {
      // getBytes() uses the platform default charset. A null value fails with
      // NullPointerException, which is not wrapped in ComponentRuntimeException.
      this.engine.e().a(value.getBytes());
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void writeText(String value)
  {
    try
    {
      // Passes the String itself to the writer's a method, whereas writeString passes its bytes.
      this.engine.e().a(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void writeInt(int value)
  {
    try
    {
      // Resolves to the writer's int overload of a; every code chosen by setStoreType goes out
      // through here.
      this.engine.e().a(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void setStoreType(String storeType)
  {
    try
    {
      // Checked first, so a null reports as ComponentException wrapped in ComponentRuntimeException rather than failing inside
      // equalsIgnoreCase.
      if (storeType == null)
        throw new ComponentException("The Enum string value can't be null.");
      // Names match ignoring case, so 'pfxfile' and 'PfxFile' both write 2. USER through PKCS11
      // write 0 through 23 in the listed order, AUTO writes 99, and any other name throws.
      if (storeType.equalsIgnoreCase("USER"))
        writeInt(0);
      else if (storeType.equalsIgnoreCase("MACHINE"))
        writeInt(1);
      else if (storeType.equalsIgnoreCase("PFXFILE"))
        writeInt(2);
      else if (storeType.equalsIgnoreCase("PFXBLOB"))
        writeInt(3);
      else if (storeType.equalsIgnoreCase("JKSFILE"))
        writeInt(4);
      else if (storeType.equalsIgnoreCase("JKSBLOB"))
        writeInt(5);
      else if (storeType.equalsIgnoreCase("PEMKEY_FILE"))
        writeInt(6);
      else if (storeType.equalsIgnoreCase("PEMKEY_BLOB"))
        writeInt(7);
      else if (storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
        writeInt(8);
      else if (storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
        writeInt(9);
      else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
        writeInt(10);
      else if (storeType.equalsIgnoreCase("P7BFILE"))
        writeInt(11);
      else if (storeType.equalsIgnoreCase("P7BBLOB"))
        writeInt(12);
      else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
        writeInt(13);
      else if (storeType.equalsIgnoreCase("PPKFILE"))
        writeInt(14);
      else if (storeType.equalsIgnoreCase("PPKBLOB"))
        writeInt(15);
      else if (storeType.equalsIgnoreCase("XMLFILE"))
        writeInt(16);
      else if (storeType.equalsIgnoreCase("XMLBLOB"))
        writeInt(17);
      else if (storeType.equalsIgnoreCase("JWKFILE"))
        writeInt(18);
      else if (storeType.equalsIgnoreCase("JWKBLOB"))
        writeInt(19);
      else if (storeType.equalsIgnoreCase("SECURITY_KEY"))
        writeInt(20);
      else if (storeType.equalsIgnoreCase("BCFKSFILE"))
        writeInt(21);
      else if (storeType.equalsIgnoreCase("BCFKSBLOB"))
        writeInt(22);
      else if (storeType.equalsIgnoreCase("PKCS11"))
        writeInt(23);
      else if (storeType.equalsIgnoreCase("AUTO"))
        writeInt(99);
      else
        throw new ComponentException("The Enum string value '" + storeType + "' is invalid.");
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void writeName(String name)
  {
    try
    {
      // Uses the writer's b method rather than the a overloads used by the other write calls.
      this.engine.e().b(name);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void setLevel(int level)
  {
    try
    {
      // Goes to the engine itself rather than to its writer; the constructor calls this same
      // method with 2 as a default.
      this.engine.a(level);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public byte[] getOutput()
  {
    // No try block is needed because engine.a() declares no ComponentException; the array is
    // returned exactly as the engine hands it over.
    return this.engine.a();
  }

  public void setPassword(String password)
  {
    try
    {
      // The second argument to ByteStrings.toBytes is read from engine.E_() on every call, not
      // cached.
      this.engine.c(ByteStrings.toBytes(password, this.engine.E_()));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public String lookupString(String name)
  {
    try
    {
      return this.engine.aS(name);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void reset()
  {
    try
    {
      this.engine.h();
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  @Override
  public void onStatus(int code, String message)
  {
    if (this.listener != null)
      this.listener.onMessage(code, message);
  }

  @Override
  public void onProgress(long bytes, int percent)
  {
    if (this.listener != null)
      this.listener.onProgress(bytes, percent);
  }
}
