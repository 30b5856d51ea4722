package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The query planner of a schema's GraphQL tables: makes the query of a query context and rules
 * how far it reads. isRestricted tells whether a table's reading has reached its plan's limit,
 * allowsField whether a field of another table may be pushed into the query as a filter, and
 * lookupRestriction how filters on a column of a table are restricted (RestrictionPolicy).
 */
public abstract class QueryPlanner {

    protected PlannedQuery query;
    private final List<Object> unsupported = new ArrayList<Object>();

    public abstract PlannedQuery createQuery(QueryContext parser) throws ApiException;

    /**
     * Makes the query of the context and sends its WHERE clause through it: Partial, with the
     * WHERE clause marked unsupported, when the query does not send all of its terms, for the
     * engine to filter the rows.
     */
    public SupportLevel analyze(QueryContext parser) throws ApiException {
        BaseQueryBuilder built = (BaseQueryBuilder) createQuery(parser);
        built.initialize();
        built.buildQuery();
        if (built.discardedTerms.isEmpty())
            return SupportLevel.Full;
        unsupported.add(ClauseType.Where);
        return SupportLevel.Partial;
    }

    /** The clauses marked unsupported. */
    public List<Object> getUnsupported() {
        return unsupported;
    }

    /** By default reading is never cut short. */
    protected boolean isRestricted(TablePlan tablePlan) {
        return false;
    }

    /** By default any field may be pushed. */
    protected boolean allowsField(FieldReference field) {
        return true;
    }

    /** By default filters are not restricted. */
    protected Object lookupRestriction(TableName tableName, String domainName) {
        return new RestrictionPolicy(RestrictionPolicy.PolicyLevel.None, -1);
    }
}
