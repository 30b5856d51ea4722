package LanneLin;

/**
 * Where NULLs sort in an ORDER BY item.
 */
public enum NullOrder {
    Default, First, Last
}
