package LanneLin;

/**
 * A session listener that hands what it hears on to an entry receiver.
 */
abstract class SessionListenerBase {
    protected EntryReceiver receiver;

    SessionListenerBase(EntryReceiver receiver) {
        this.receiver = receiver;
    }

    protected abstract boolean isActive();
}
