/*
 * Wraps an XmlEngine and exposes its transform method through translate. It also implements
 * ParserCallbacks by passing each callback to an optional HttpEventListener. The engine is given
 * this object as its callback target, so events raised during a transform reach the listener. When
 * there is no listener, every callback does nothing.
 */
package LanneLin;

public class ParserDelegate implements ParserCallbacks
{
  private XmlEngine delegate = null;
  private HttpEventListener listener = null;
   
  public ParserDelegate()
  {
    // The constructors chain down to the three-argument form, which builds and configures the
    // engine.
    this(null);
  }
  
  public ParserDelegate(HttpEventListener listener)
  {
    this(listener, null);
  }
  
  /**
   * A null owner makes this delegate the engine's second argument as well.
   */
  public ParserDelegate(HttpEventListener listener, Object owner)
  {
    this.listener = listener;
    try
    {
      // The engine's first argument is always this delegate. The second argument is owner if one
      // was given.
      delegate = new XmlEngine(this, (owner == null ? this : owner));
      // configuring is set before the setters run and cleared after the try block. It is therefore
      // reset whether the setters succeed or a ComponentException is caught.
      delegate.configuring = true;
      delegate.setValidate(false);
      delegate.setInputData("");
      delegate.setInputFile("");
      delegate.setInputOffset(0);
      delegate.setInputLength(0);
      delegate.setOutputFile("");
      delegate.setXPath("");
      delegate.setMode(3);
      delegate.setFlags(0);
      delegate.setTimeout(60);
      delegate.setMaxSize(0L);
      delegate.setEncoding("");
    }
    catch (ComponentException e) { }
    delegate.configuring = false;
  }
  
  public String translate(String in)
  {
    try
    {
      return delegate.transform(in);
    }
    catch (ComponentException e)
    {
      // Turns the checked ComponentException into an unchecked one, so callers of translate do not
      // have to declare it.
      throw new ComponentRuntimeException(e);
    }
  }
  
  // Callbacks forwarded to the listener

  @Override
  public void handleEvent(int eventType, String eventData)
  {
    // Each callback passes its arguments unchanged to one listener method.
    if (listener != null) { listener.onMessage(eventType, eventData); }
  }
  
  @Override
  public void handleNamedEvent(String eventType, int eventTypeID, String eventData)
  {
    if (listener != null) { listener.onStatus(eventType, eventTypeID, eventData); }
  }
  
  @Override
  public void handleEndEvent(int eventType, String eventData)
  {
    if (listener != null) { listener.onReply(eventType, eventData); }
  }

  @Override
  public void handleEventType(int eventType)
  {
    if (listener != null) { listener.onCode(eventType); }
  }
  
  @Override
  public void handleTextEvent(int eventType, String eventData)
  {
    if (listener != null) { listener.onError(eventType, eventData); }
  }
  
  @Override
  public void handleAttribute(String attributeName, String data)
  {
    if (listener != null) { listener.onDirectory(attributeName, data); }
  }
  
  @Override
  public void handleDocType(int mode, String docType, String baseURL)
  {
    if (listener != null) { listener.onProgress(mode, docType, baseURL); }
  }
  
  @Override
  public void handleComment(String comment, boolean[] errFlag)
  {
    // errFlag is passed on as the same array object, so the listener can set its element and the
    // caller will see the change.
    if (listener != null) { listener.onAuthCheck(comment, errFlag); }
  }
  
  @Override
  public void handleStartElement(String URI, String localName, String qName, String attribBuffer, String attribExBuffer, boolean stripWC)
  {
    if (listener != null) { listener.onHostKey(URI, localName, qName, attribBuffer, attribExBuffer, stripWC); }
  }
  
  @Override
  public void handleQuotedData(byte[] buffB, String buff, String quoteName, String quoteType, boolean[] errFlag)
  {
    // The byte buffer and errFlag are passed as the same array objects, so any change the listener
    // makes is visible to the caller.
    if (listener != null) { listener.onVerify(buffB, buff, quoteName, quoteType, errFlag); }
  }
  
  @Override
  public void handleEncoding(String encoding)
  {
    if (listener != null) { listener.onFileName(encoding); }
  }
  
  @Override
  public void handleOrigin(int originType)
  {
    if (listener != null) { listener.onSize(originType); }
  }
  
  @Override
  public void handleValueChange(String name, int kind, String newValue)
  {
    if (listener != null) { listener.onStatusReport(name, kind, newValue); }
  }
  
  @Override
  public void handleTruncation(int errorCode, long startByteCount, int choppedBytes, byte[] choppedBuf)
  {
    if (listener != null) { listener.onChunk(errorCode, startByteCount, choppedBytes, choppedBuf); }
  }
}
