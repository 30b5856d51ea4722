package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reads one page of a GraphQL query without the bulk API: waits for the query cost points, posts
 * the query the QueryBuilder builds for the context, and outputs each record at the query's root
 * path as a row of its columns. While the reply says more pages follow and the statement's LIMIT
 * is not reached, the next page is asked for by the last cursor. The reply's cost bucket
 * (extensions/cost/throttleStatus) is kept in the connection's store as
 * "QueryCostAndThrottleStatus", and its errors are thrown (ThrottleApiException when throttled).
 */
public class StandardPageHandler implements Operation, ResponseCallback {

    private static final String THROTTLE_PATH = "/json/extensions/cost/throttleStatus/";
    private final Hashtable<String, String> replyValues = new Hashtable<String, String>();
    private ErrorPaths errors;

    @Override
    public String getName() {
        return "StandardPageHandler";
    }

    @Override
    public void execute(ExecutionContext context) throws ApiException {
        QueryContext queryContext = new QueryContext(context);
        GraphQLConnection connection = queryContext.getConnection();
        BulkPageLoader.throttleQueryCost(connection, queryContext.getState());
        QueryBuilder builder = new QueryBuilder(queryContext);
        builder.build();
        BaseQueryBuilder query = builder.getQuery();
        String body = query.toGraphQL(ConnectorUtils.toBoolean(connection.getProperty("UseColumnNameAsGraphQLAlias"), true));

        JsonStreamReader reader = new JsonStreamReader(context);
        reader.setRootPath(BaseQueryBuilder.joinPath("/json/data", query.rootPath));
        reader.setRoot(this);
        errors = ShopifyApiHelper.defaultErrorPaths();
        reader.addHandler(item -> {
            for (String column : query.getAliasMap().values())
                context.getOutput().set(column, null);
            for (Map.Entry<String, String> value : item.getValueMap().entrySet()) {
                String column = query.getAliasMap().get(BaseQueryBuilder.toKey(BaseQueryBuilder.joinPath(query.rootPath, value.getKey().replace('.', '/'))));
                if (column != null)
                    context.getOutput().set(column, value.getValue());
            }
            context.commitRow();
            query.addFetched(1);
        });
        new GraphQlStream(ShopifyApiHelper.buildRequest(context), reader).exchange(body);
        if (replyValues.containsKey(THROTTLE_PATH + "currentlyAvailable")) {
            queryContext.getState().put("QueryCostAndThrottleStatus", new ThrottleStatus((int) Double.parseDouble(replyValues.get(THROTTLE_PATH + "maximumAvailable")),
                    (int) Double.parseDouble(replyValues.get(THROTTLE_PATH + "currentlyAvailable")), Double.parseDouble(replyValues.get(THROTTLE_PATH + "restoreRate")),
                    TimeSource.getInstance().now()));
        }
        ShopifyApiHelper.throwIfThrottled(errors, queryContext.getState());

        String more = replyValues.get(key(query.responseMappings, "continuePagination_1"));
        PageProvider pages = context.getObject("pageprovider");
        if (ConnectorUtils.toBoolean(more, false) && !builder.isRestricted() && pages != null)
            pages.setNextPage(replyValues.get(key(query.responseMappings, "nextPageToken_1")));
    }

    // the reply path a mapping reads
    private static String key(Hashtable<String, String> mappings, String name) {
        for (Map.Entry<String, String> mapping : mappings.entrySet()) {
            if (mapping.getValue().equals(name))
                return mapping.getKey();
        }
        return "";
    }

    /** Keeps the last value of each reply path; hands the values to the error paths. */
    @Override
    public void onParts(ArrayList<ResponsePart> parts) {
        for (ResponsePart part : parts)
            replyValues.put(part.path, part.value);
        errors.onParts(parts);
    }

    @Override
    public void onComplete(ExecutionContext context) {
    }
}
