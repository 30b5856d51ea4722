package LanneLin;

/**
 * The log of an incoming (receiving) side.
 */
interface InputLogger {
    void log(int level, String message);
}
