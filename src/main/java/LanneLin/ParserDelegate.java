package LanneLin;

/**
 * Wraps an XmlEngine and forwards each parser callback to the listener. With no listener, every
 * event is ignored.
 */
public class ParserDelegate implements ParserCallbacks
{
  private XmlEngine delegate = null;
  private ParserListener listener = null;
   
  public ParserDelegate()
  {
    this(null);
  }
  
  public ParserDelegate(ParserListener listener)
  {
    this(listener, null);
  }
  
  /**
   * A null obj makes this delegate the engine's second argument as well.
   */
  public ParserDelegate(ParserListener listener, Object obj)
  {
    this.listener = listener;
    try
    {
      delegate = new XmlEngine(this, (obj == null ? this : obj));
      // The setters below run while configuring is true. Any ComponentException they raise is
      // ignored, and the flag is cleared after the block.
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
      // Wrapped in an unchecked exception so translate needs no throws clause.
      throw new ComponentRuntimeException(e);
    }
  }
  
  // Callbacks forwarded to the listener

  @Override
  public void handleEvent(int eventType, String eventData)
  {
    // Each handler below does nothing when no listener was given.
    if (listener != null) { listener.onEvent(eventType, eventData); }
  }
  
  @Override
  public void handleNamedEvent(String eventType, int eventTypeID, String eventData)
  {
    if (listener != null) { listener.onNamedEvent(eventType, eventTypeID, eventData); }
  }
  
  @Override
  public void handleEndEvent(int eventType, String eventData)
  {
    if (listener != null) { listener.onEndEvent(eventType, eventData); }
  }

  @Override
  public void handleEventType(int eventType)
  {
    if (listener != null) { listener.onEventType(eventType); }
  }
  
  @Override
  public void handleTextEvent(int eventType, String eventData)
  {
    if (listener != null) { listener.onTextEvent(eventType, eventData); }
  }
  
  @Override
  public void handleAttribute(String attributeName, String data)
  {
    if (listener != null) { listener.onAttribute(attributeName, data); }
  }
  
  @Override
  public void handleDocType(int mode, String docType, String baseURL)
  {
    if (listener != null) { listener.onDocType(mode, docType, baseURL); }
  }
  
  @Override
  public void handleComment(String comment, boolean[] errFlag)
  {
    if (listener != null) { listener.onComment(comment, errFlag); }
  }
  
  @Override
  public void handleStartElement(String URI, String localName, String qName, String attribBuffer, String attribExBuffer, boolean stripWC)
  {
    if (listener != null) { listener.onStartElement(URI, localName, qName, attribBuffer, attribExBuffer, stripWC); }
  }
  
  @Override
  public void handleQuotedData(byte[] buffB, String buff, String quoteName, String quoteType, boolean[] errFlag)
  {
    if (listener != null) { listener.onQuotedData(buffB, buff, quoteName, quoteType, errFlag); }
  }
  
  @Override
  public void handleEncoding(String encoding)
  {
    if (listener != null) { listener.onEncoding(encoding); }
  }
  
  @Override
  public void handleOrigin(int originType)
  {
    if (listener != null) { listener.onOrigin(originType); }
  }
  
  @Override
  public void handleValueChange(String name, int kind, String newValue)
  {
    if (listener != null) { listener.onValueChange(name, kind, newValue); }
  }
  
  @Override
  public void handleTruncation(int errorCode, long startByteCount, int choppedBytes, byte[] choppedBuf)
  {
    if (listener != null) { listener.onTruncation(errorCode, startByteCount, choppedBytes, choppedBuf); }
  }
}
