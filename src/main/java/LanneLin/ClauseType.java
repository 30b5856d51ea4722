package LanneLin;

/**
 * The clause of a SELECT that a filter or expression comes from.
 */
public enum ClauseType {
    GROUPBY, ORDERBY, SelectListItem, Where
}
