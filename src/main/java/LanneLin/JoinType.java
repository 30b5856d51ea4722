package LanneLin;

/**
 * The kind of a join. A comma join is INNER with no ON condition.
 */
public enum JoinType {
    INNER, LEFT, RIGHT, FULL, CROSS, NATURAL
}
