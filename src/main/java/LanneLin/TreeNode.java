package LanneLin;

/**
 * A named node of a tree, with its index and node type.
 */
class TreeNode {
    Object name;
    Object index;
    int type;

    TreeNode(Object name, Object index) {
        this.name = name;
        this.index = index;
    }

    void setType(int type) {
        this.type = type;
    }
}
