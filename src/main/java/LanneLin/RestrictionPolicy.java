package LanneLin;

/**
 * How filters on a column of a table are restricted: not at all (None), to IN lists of at most
 * limit values (RestrictedIn), or to the column being given at all (Ultimate). A limit of -1 is
 * none.
 */
public class RestrictionPolicy {

    public enum PolicyLevel {
        None, RestrictedIn, Ultimate
    }

    private final PolicyLevel level;
    private final int limit;

    public RestrictionPolicy(PolicyLevel level, int limit) {
        this.level = level;
        this.limit = limit;
    }

    public PolicyLevel getLevel() {
        return level;
    }

    public int getLimit() {
        return limit;
    }
}
