package LanneLin;

/**
 * The log of an outgoing (sending) side.
 */
interface OutputLogger {
    void log(int level, String message);
}
