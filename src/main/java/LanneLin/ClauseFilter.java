package LanneLin;

/**
 * A term of a clause that the request could not send, left for the engine to apply to the rows.
 */
public class ClauseFilter {

    private final SelectItem term;
    private final ClauseType clause;

    public ClauseFilter(SelectItem term, ClauseType clause) {
        this.term = term;
        this.clause = clause;
    }
}
