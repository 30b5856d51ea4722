package LanneLin;

/**
 * Picks the nodes an ExpressionRewriter replaces and gives their replacements; parent is the
 * node that holds node, null at the top.
 */
public interface NodeReplacer {

    boolean matches(SqlNode node, SqlNode parent);

    SqlNode replace(SqlNode node, SqlNode parent);
}
