package LanneLin;

import java.util.Hashtable;

/**
 * Base of the connection layers: the stored error, the event wait, and the tables of cipher suites
 * met so far and of the key lengths of ciphers whose names carry no bit count.
 */
class ConnectionBase {
    /** The Java specification version of this runtime, e.g. 17.0. */
    static double jvmVersion = Double.parseDouble(System.getProperty("java.specification.version"));

    /**
     * One lock for every connection: a layer waits in its parent's doEvents while its handshake
     * thread needs the same lock to signal completion.
     */
    protected static final Object syncLock = new Object();

    protected static final Hashtable<String, CipherSuiteInfo> cipherSuiteTable = new Hashtable<>();
    protected static final Hashtable<String, Integer> cipherDetailTable = new Hashtable<>();

    static {
        cipherDetailTable.put("3DES", 24);
        cipherDetailTable.put("DES", 8);
        cipherDetailTable.put("DES40", 5);
        cipherDetailTable.put("IDEA", 16);
        cipherDetailTable.put("CHACHA20", 32);
        cipherDetailTable.put("NULL", 0);
    }

    protected final Object context;
    protected ConnectionException lastError;

    ConnectionBase(Object context) {
        this.context = context;
    }

    /** Stores the error, to be thrown by the waiting caller. */
    void reportError(Exception e) {
        lastError = e instanceof ConnectionException ? (ConnectionException) e : new ConnectionException(0, e.getMessage());
    }

    /** Lets other threads work: waits on syncLock for at most 100 ms or until notified; interrupts are ignored. */
    void doEvents() {
        synchronized (syncLock) {
            try {
                syncLock.wait(100);
            } catch (InterruptedException e) {
                // the caller's wait loop goes on, as its own waits do
            }
        }
    }

    /** The object that takes over the handshake; none does, so the connection does it. */
    Object getHandshakeDelegate() {
        return null;
    }
}
