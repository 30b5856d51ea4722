package LanneLin;

/**
 * Builds the GraphQL query of a query context: the query planner of the connection's schema (its
 * QueryEvaluation setting in ShopifySchemaConfig) makes it and build() lays it out.
 */
public class QueryBuilder {

    private final QueryContext context;
    private QueryPlanner planner;
    private BaseQueryBuilder query;

    public QueryBuilder(QueryContext context) {
        this.context = context;
    }

    public void build() throws ApiException {
        Object evaluator = new ShopifySchemaConfig().getSettings(context.getConnection()).get(SchemaSetting.QueryEvaluation);
        try {
            planner = (QueryPlanner) ((Class<?>) evaluator).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ApiException("500", "The schema " + context.getConnection().getSchema() + " does not query GraphQL.");
        }
        query = (BaseQueryBuilder) planner.createQuery(context);
        query.build();
    }

    public BaseQueryBuilder getQuery() {
        return query;
    }

    /** Whether the query has read the rows of the statement's LIMIT (never without one). */
    public boolean isRestricted() {
        SelectQuery select = query.statement.getSelect();
        return select != null && select.getLimit() >= 0 && planner.isRestricted(new TablePlan(new Decimal(select.getLimit(), 0)));
    }
}
