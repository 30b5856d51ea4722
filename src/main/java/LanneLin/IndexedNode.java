package LanneLin;

public class IndexedNode extends TreeNode
{
    /**
     * Every instance is created with node type 3.
     */
    public IndexedNode (Object fname, Object findex)
    {
        super(fname, findex);
        this.setType(3);
    }
}
