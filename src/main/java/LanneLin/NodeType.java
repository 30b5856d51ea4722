package LanneLin;

/**
 * What a table of a statement is, as TableWalker reports it.
 */
public enum NodeType {
    SimpleTable, NestedQuery, Join
}
