package LanneLin;

/**
 * The comparison of a filter term: =, <>, IN, IS, IS NOT, <, <=, >, >=.
 */
public enum FilterOperator {
    EQUAL, NOT_EQUAL, IN, IS, IS_NOT, SMALLER, SMALLER_EQUAL, BIGGER, BIGGER_EQUAL
}
