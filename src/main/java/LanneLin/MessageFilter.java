package LanneLin;

/**
 * Sees each alert and record of a secure transport; the base passes them on unchanged.
 */
class MessageFilter {
    protected Message filterMessage(Message message) throws Exception {
        return message;
    }

    protected ProtocolRecord filterRecord(ProtocolRecord record) throws Exception {
        return record;
    }
}
