package LanneLin;

/**
 * Marks a result record that handlers write as a node (ResultNode).
 */
public interface ResultRecord {
}
