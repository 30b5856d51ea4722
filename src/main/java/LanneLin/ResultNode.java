package LanneLin;

/**
 * A result row as a node: named, multi-valued fields (see DataRecord).
 */
public class ResultNode extends DataRecord implements ResultRecord {
}
