package LanneLin;

/**
 * A value the host binds to a name in a query; result sets are handed them at initialize.
 */
public class Variable {
}
