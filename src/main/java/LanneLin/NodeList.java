package LanneLin;

import java.util.ArrayList;

/**
 * A list of statement nodes: select items, join items, GROUP BY and ORDER BY items, IN values.
 */
public class NodeList<T> extends ArrayList<T> {

    public NodeList<T> getItems() {
        return this;
    }
}
