package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items.
 */
class ItemCollection {
    protected List items = new ArrayList();
}
