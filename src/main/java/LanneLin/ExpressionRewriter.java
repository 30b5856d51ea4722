package LanneLin;

/**
 * Replaces the nodes of an expression that a NodeReplacer matches.
 */
final class ExpressionRewriter {

    private ExpressionRewriter() {
    }

    /** The replacement when node matches; else node, its children rewritten in place. */
    static SqlNode rewrite(SqlNode node, SqlNode parent, NodeReplacer replacer) {
        if (replacer.matches(node, parent))
            return replacer.replace(node, parent);
        for (SqlNode child : node.getChildren()) {
            SqlNode replacement = rewrite(child, node, replacer);
            if (replacement != child)
                node.replaceChild(child, replacement);
        }
        return node;
    }
}
