package LanneLin;

/**
 * The levels of a request's default settings, in the order they are given.
 */
public enum RequestDefaults {
    PRIMARY, SECONDARY, TERTIARY, QUATERNARY
}
