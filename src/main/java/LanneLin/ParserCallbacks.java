/*
 * Declares the callbacks an HTTP parsing engine reports through, mostly as an integer event id
 * with text. The handlers that take a boolean array can set an element that the caller reads back
 * once the call returns.
 */
package LanneLin;

/**
 * The fourteen events the HTTP engine raises; ParserDelegate passes each to its
 * HttpEventListener, in the same order.
 */
public interface ParserCallbacks {
    /**
     * Event kinds arrive as integer ids; handleNamedEvent also carries the kind's name.
     */
    void handleEvent(int eventType, String eventData);

    void handleNamedEvent(String eventType, int eventTypeID, String eventData);

    void handleEndEvent(int eventType, String eventData);

    void handleEventType(int eventType);

    void handleTextEvent(int eventType, String eventData);

    void handleAttribute(String attributeName, String data);

    void handleDocType(int mode, String docType, String baseURL);

    void handleComment(String comment, boolean[] errFlag);

    void handleStartElement(String URI, String localName, String qName, String attribBuffer, String attribExBuffer, boolean stripWC);

    void handleQuotedData(byte[] buffB, String buff, String quoteName, String quoteType, boolean[] errFlag);

    void handleEncoding(String encoding);

    void handleOrigin(int originType);

    void handleValueChange(String name, int kind, String newValue);

    /**
     * The byte count is a long, so offsets past the int range can still be reported.
     */
    void handleTruncation(int errorCode, long startByteCount, int choppedBytes, byte[] choppedBuf);
}
