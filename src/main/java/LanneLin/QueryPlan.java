package LanneLin;

import java.util.List;

/**
 * What a query builder plans to send: its items.
 */
public interface QueryPlan {

    List getItems();
}
