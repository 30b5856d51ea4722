package LanneLin;

/**
 * A cached result.
 */
public class ResultValue {
}
