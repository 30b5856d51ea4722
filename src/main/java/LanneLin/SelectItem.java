package LanneLin;

/**
 * Base of the expression nodes of a statement.
 */
public abstract class SelectItem extends SqlNode {

    /** The column or function name, null for other nodes. */
    public String getName() {
        return null;
    }
}
