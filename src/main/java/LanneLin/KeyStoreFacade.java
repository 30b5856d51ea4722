package LanneLin;

/**
 * Every public operation below rethrows a checked ComponentException wrapped in ComponentRuntimeException. The a(...) overrides pass
 * events on only when a listener was given.
 */
public class KeyStoreFacade implements ProgressHandler
{
  private ys engine = null;
  private StatusListener listener = null;

  public KeyStoreFacade()
  {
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
      this.engine = new ys(this, 
        throwableAdapter == null ? this : throwableAdapter);
      this.engine.bF = true;

      // Defaults are empty arrays and empty strings rather than null.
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
    // Runs after the try whether or not a default threw, so bF is true only while the defaults are
    // being applied.
    this.engine.bF = false;
  }

  public void start()
  {
    try
    {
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
      // The clone keeps later changes the caller makes to certId out of the engine. A null certId
      // stays null.
      this.engine.a(new qh(storeType, certId != null ? (byte[])certId.clone() : null, password, location));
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
      this.engine.a(new qh(storeType, certId != null ? (byte[])certId.clone() : null, password, location, extra));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void writeString(String mapName)
  {
    try
    {
      // getBytes() uses the platform default charset. A null mapName fails with
      // NullPointerException, which is not wrapped in ComponentRuntimeException.
      this.engine.e().a(mapName.getBytes());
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
      this.engine.e().a(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void setStoreType(String mapName)
  {
    try
    {
      // Checked first, so a null reports as ComponentException wrapped in ComponentRuntimeException rather than failing inside
      // equalsIgnoreCase.
      if (mapName == null)
        throw new ComponentException("The Enum string value can't be null.");
      // Names match ignoring case. The codes run 0 to 23 without gaps, AUTO is 99, and any other
      // name throws.
      if (mapName.equalsIgnoreCase("USER"))
        writeInt(0);
      else if (mapName.equalsIgnoreCase("MACHINE"))
        writeInt(1);
      else if (mapName.equalsIgnoreCase("PFXFILE"))
        writeInt(2);
      else if (mapName.equalsIgnoreCase("PFXBLOB"))
        writeInt(3);
      else if (mapName.equalsIgnoreCase("JKSFILE"))
        writeInt(4);
      else if (mapName.equalsIgnoreCase("JKSBLOB"))
        writeInt(5);
      else if (mapName.equalsIgnoreCase("PEMKEY_FILE"))
        writeInt(6);
      else if (mapName.equalsIgnoreCase("PEMKEY_BLOB"))
        writeInt(7);
      else if (mapName.equalsIgnoreCase("PUBLIC_KEY_FILE"))
        writeInt(8);
      else if (mapName.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
        writeInt(9);
      else if (mapName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
        writeInt(10);
      else if (mapName.equalsIgnoreCase("P7BFILE"))
        writeInt(11);
      else if (mapName.equalsIgnoreCase("P7BBLOB"))
        writeInt(12);
      else if (mapName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
        writeInt(13);
      else if (mapName.equalsIgnoreCase("PPKFILE"))
        writeInt(14);
      else if (mapName.equalsIgnoreCase("PPKBLOB"))
        writeInt(15);
      else if (mapName.equalsIgnoreCase("XMLFILE"))
        writeInt(16);
      else if (mapName.equalsIgnoreCase("XMLBLOB"))
        writeInt(17);
      else if (mapName.equalsIgnoreCase("JWKFILE"))
        writeInt(18);
      else if (mapName.equalsIgnoreCase("JWKBLOB"))
        writeInt(19);
      else if (mapName.equalsIgnoreCase("SECURITY_KEY"))
        writeInt(20);
      else if (mapName.equalsIgnoreCase("BCFKSFILE"))
        writeInt(21);
      else if (mapName.equalsIgnoreCase("BCFKSBLOB"))
        writeInt(22);
      else if (mapName.equalsIgnoreCase("PKCS11"))
        writeInt(23);
      else if (mapName.equalsIgnoreCase("AUTO"))
        writeInt(99);
      else
        throw new ComponentException("The Enum string value '" + mapName + "' is invalid.");
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void writeName(String mapName)
  {
    try
    {
      this.engine.e().b(mapName);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public void setLevel(int mapName)
  {
    try
    {
      this.engine.a(mapName);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  /**
   * Not wrapped in a try, unlike the other operations.
   */
  public byte[] getOutput()
  {
    return this.engine.a();
  }

  public void setPassword(String mapName)
  {
    try
    {
      this.engine.c(ByteStrings.toBytes(mapName, this.engine.E_()));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }

  public String lookupString(String mapName)
  {
    try
    {
      return this.engine.aS(mapName);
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
  public void onStatus(int bug, String eventMessage)
  {
    // With no listener the event is dropped.
    if (this.listener != null)
      this.listener.onMessage(bug, eventMessage);
  }

  @Override
  public void onProgress(long eventMessage, int accountInfo)
  {
    if (this.listener != null)
      this.listener.onProgress(eventMessage, accountInfo);
  }
}
