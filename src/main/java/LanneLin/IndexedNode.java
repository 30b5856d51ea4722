package LanneLin;

/**
 * A TreeNode built from a name and an index, always of type 3.
 */
public class IndexedNode extends TreeNode
{
    public IndexedNode (Object name, Object index)
    {
        super(name, index);
        this.setType(3);
    }
}
