/*
 * Serves rows one page per call, either through StandardPageHandler when the UseBulkApi setting is
 * off, or through a bulk GraphQL query run. The first bulk call throttles on query cost, builds
 * the query, starts a BulkQueryRunner and stores it in the context's StateStore under ITERATOR.
 * Later calls find it there and read on from where the last page stopped, and a failed fetch drops
 * the stored runner.
 */
package LanneLin;

public class BulkPageLoader implements Operation
{
    private int pageSize;
    private IteratorHolder iterator;
    private ExecutionContext session;

    @Override
    public String getName()
    {
    	return null;
    }

    @Override
    public void execute(ExecutionContext session) throws ApiException
    {
        ConnectionProperties config = (ConnectionProperties) session.getObject("connection");

        this.session = session;
        OutputWriter context = session.getOutput();

        ConnectorUtils.copyValues(session.getParameters(), context, false);

        if ( !ConnectorUtils.toBoolean(config.getProperty("UseBulkApi"), false))
        {
            session.execute(new StandardPageHandler(), context);
            return;
        }

        pageSize = ConnectorUtils.toInt(session.getParameter("BulkPageSize"), 1000);

        final StateStore state = StateStores.forContext(session);

        // A stored runner means this call continues an earlier query: no new query is built, and
        // nothing is read once the runner has no more rows.
        iterator = (IteratorHolder) state.get("ITERATOR");
        if (iterator != null)
        {
            if (iterator.runner.hasMore()) {
                drainIterator(state);
            }

            return;
        }

        QueryContext queryContext = new QueryContext(session);
        throttleQueryCost(config, queryContext.getState());

        QueryBuilder queryBuilder = new QueryBuilder(queryContext);
        queryBuilder.build();

        final boolean useColumnAlias = ConnectorUtils.toBoolean(config.getProperty("UseColumnNameAsGraphQLAlias"), true);

        GraphQLGenerator generator = new GraphQLGenerator(queryBuilder.getQuery().toGraphQL(useColumnAlias));
        String query = generator.generate(this.session);
        // An empty query ends the call with nothing read and no runner stored.
        if (ConnectorUtils.isEmpty(query)) {
            return;
        }

        int ttl = ConnectorUtils.toInt(session.getParameter("Timeout"), 300);
        iterator = new IteratorHolder();
        iterator.runner = session.startQuery(new BulkQueryRunner(query, queryBuilder), session.getParameters());
        iterator.runner.setTimeout(ttl);
        // Buffers five pages, for example 5000 rows at the default page size of 1000.
        iterator.runner.setBufferSize(pageSize * 5);
        iterator.runner.setPriority(1);
        // Stored before the first read so that the next page call can find it.
        state.put("ITERATOR", iterator);

        drainIterator(state);
    }

    // Reads up to one page of rows; when the page is full, another page is requested.
    private void drainIterator(StateStore state) throws ApiException
    {
        try
        {
            int i = 0;

            while (iterator.runner.hasMore() && i < pageSize)
            {
                iterator.runner.fetch(session);

                i++;
            }

            // If exactly pageSize rows were left, a next page is still requested and the following
            // call reads nothing.
            if (i == pageSize) {
                ((PageProvider) session.getObject("pageprovider")).setNextPage(ConnectorUtils.newPageToken());
            }
        }
        catch(ApiException e)
        {
            // Dropping the runner makes the next call start a new query instead of resuming the
            // failed one.
            state.remove("ITERATOR");
            throw e;
        }
    }

    // Waits until enough query cost points have been restored for the next call.
    public static void throttleQueryCost(PropertySource config, StateStore state) throws ApiException
    {
        final ThrottleStatus queryCostAndThrottleStatus = (ThrottleStatus) ConnectionHelper.find(state, "QueryCostAndThrottleStatus");
        // Throttling is skipped when no status is stored or when its available points or its
        // restore rate is -1.
        if (queryCostAndThrottleStatus != null && queryCostAndThrottleStatus.currentlyAvailable != -1 && queryCostAndThrottleStatus.restoreRate != -1.0)
        {
            if (queryCostAndThrottleStatus.timestamp != -1L) {
                // Whole elapsed seconds times the rate: 2500 ms at 50.0 points per second restores
                // 2 × 50 = 100 points.
                final int currentRestore = (int) ((TimeSource.getInstance().now() - queryCostAndThrottleStatus.timestamp) / 1000L * queryCostAndThrottleStatus.restoreRate);
                queryCostAndThrottleStatus.currentlyAvailable += currentRestore;
            }

            int maxPointsPerCall = ConnectorUtils.toInt(config.getProperty("MaxPointsPerCall"), 50);
            if (queryCostAndThrottleStatus.maximumAvailable != -1) {
                maxPointsPerCall = Math.min(queryCostAndThrottleStatus.maximumAvailable, maxPointsPerCall);
            }

            if (maxPointsPerCall > queryCostAndThrottleStatus.currentlyAvailable)
            {
                // Waits for the deficit at the restore rate, in milliseconds: needing 50 points
                // with 20 available at 50.0 per second gives 600.
                final int throttle = (int) ((maxPointsPerCall - queryCostAndThrottleStatus.currentlyAvailable) / queryCostAndThrottleStatus.restoreRate * 1000.0);
                ConnectorUtils.waitOn(new Object(), throttle);
            }
        }
    }
}
