package LanneLin;

/**
 * How a JSON reply is read.
 */
public enum ParseOptions {
    DEFAULT
}
