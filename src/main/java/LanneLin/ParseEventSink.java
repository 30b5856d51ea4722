/*
 * Mirrors ParseEventHandler method for method, so one class could implement both, and the
 * handler's forwarding needs no conversion of arguments.
 */
package LanneLin;

/**
 * Receives the twelve events a ParseEventHandler passes on.
 */
public interface ParseEventSink {
    /**
     * Takes the same four arguments, in the same order, as the handler's onOpenTag.
     */
    void onOpenTag(String name, String attributes, int c, String prefix);

    void onPi(String target, String data, String encoding);

    void onBegin();

    void onCloseTag(String uri, String tag, int c, String attributes);

    void onCode(int kind, String data);

    void onPair(String contents, String encoding);

    void onNotation(String name, String publicId, String systemId, String encoding);

    void onDoctype(String root, String publicId, String systemId);

    void onEntityDecl(String name, String publicId, String systemId);

    void onText(String name);

    void onEntity(String resolution, String entity, String encoding, String message);

    /**
     * Same eight parameters, in the same order, as the handler's onEvent.
     */
    void onEvent(int tagType, String text, int code, String encoding, String nodeType, String elementType, String msg, int result);
}
