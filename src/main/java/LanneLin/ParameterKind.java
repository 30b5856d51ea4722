package LanneLin;

/**
 * How a filter parameter's value is sent: as it is (PLAIN).
 */
public enum ParameterKind {
    PLAIN
}
