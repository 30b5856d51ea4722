package LanneLin;

/**
 * Steers a TableWalker: shouldStop ends the walk at a table, which copyAndRecord then gives the
 * result; shouldDescend lets the walk go into a derived table's query or a join's parts.
 */
public interface TableVisitor {

    TableName copyAndRecord(TableName table, NodeType nodeType);

    boolean shouldStop(TableName table, NodeType nodeType);

    boolean shouldDescend(TableName table, NodeType nodeType);
}
