package LanneLin;

/**
 * A result row as a node: named, multi-valued fields (see DataRecord).
 */
public class ResultNode extends DataRecord implements ResultRecord {

    /**
     * A new node with the node's values. A node holds no nested nodes, so deep has nothing more
     * to copy.
     */
    public static ResultNode copy(ResultNode node, boolean deep) {
        ResultNode copy = new ResultNode();
        for (String name : node.getFieldNames()) {
            for (int i = 0; i < node.getValueCount(name); i++)
                copy.setValue(name, node.getValue(name, i), i);
        }
        return copy;
    }

    /**
     * The field's value: with all, its values joined by ","; else the first. null when unset.
     */
    public String getValue(String name, boolean all) {
        if (!all || getValueCount(name) < 2)
            return get(name);
        String[] values = new String[getValueCount(name)];
        for (int i = 0; i < values.length; i++)
            values[i] = getValue(name, i);
        return String.join(",", values);
    }

    public String getAttribute(String name, boolean all) {
        return getValue(name, all);
    }
}
