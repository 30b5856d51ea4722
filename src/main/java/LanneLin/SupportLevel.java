package LanneLin;

/**
 * How much of a statement the request serves: all of it, or part, the engine doing the rest.
 */
public enum SupportLevel {
    Full, Partial
}
