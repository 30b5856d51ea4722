package LanneLin;

/**
 * The query planner of a schema's GraphQL tables: makes the query of a query context and rules
 * how far it reads. isRestricted tells whether a table's reading has reached its plan's limit,
 * allowsField whether a field of another table may be pushed into the query as a filter, and
 * lookupRestriction how filters on a column of a table are restricted (RestrictionPolicy).
 */
public abstract class QueryPlanner {

    protected PlannedQuery query;

    public abstract PlannedQuery createQuery(QueryContext parser) throws ApiException;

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
