package LanneLin;

/**
 * A query a planner made: how many records it has fetched so far.
 */
public interface PlannedQuery {

    int getFetchedCount();
}
