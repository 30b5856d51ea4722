package LanneLin;

/**
 * The plan of reading one table of a query: the most rows it reads (none when the query sets no
 * limit).
 */
public class TablePlan extends SqlNode {

    private final Decimal limit;

    public TablePlan(Decimal limit) {
        this.limit = limit;
    }

    public Decimal getLimit() {
        return limit;
    }
}
