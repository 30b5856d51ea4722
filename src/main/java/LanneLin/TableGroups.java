package LanneLin;

/**
 * Tables named by what their reads have in common: the line-item tables, whose rows carry a
 * LineNumber counted on across a read's pages.
 */
public class TableGroups {

    public static final String[] lineNumberedTables = {"OrdersItems", "DraftOrderItems", "RefundsItems", "AbandonedCheckoutsItems"};

    private TableGroups() {
    }
}
