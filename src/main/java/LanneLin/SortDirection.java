/*
 * Direction an ORDER BY item sorts in, set by SqlParser from isAsc.
 */
package LanneLin;

public enum SortDirection {
    Asc, Desc
}
