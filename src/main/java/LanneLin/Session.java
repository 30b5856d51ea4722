package LanneLin;

/**
 * A file session of the host program, with its settings, options and protocol state types.
 */
interface Session<B, O, P> {
    boolean isClosed();

    String getRootPath();
}
