/*
 * Serves one synchronized handler for every request, so requests run one at a time against the
 * shared store map, which both the REST routes and the GraphQL data fetchers read and change. The
 * handler sorts requests by path prefix: bulk files, then the Storefront API, then the admin API.
 * Admin requests are checked for a token and for a queued failWith status before being split
 * between the GraphQL engine and the REST routes.
 */
package LanneLin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeRuntimeWiring;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the Shopify Admin API, for the tests: a JDK HttpServer on 127.0.0.1 (port 0) that
 * answers REST and GraphQL requests under /admin/api/<version>/ from an in-memory store of records
 * per resource (each with a numeric "id"). REST: {res}.json lists (since_id, ids, limit, fields,
 * status: orders are open unless status=any; a Link header names the next page), {res}/{id}.json,
 * {res}/count.json, {res}/{id}/{child}.json and {res}/{id}/{child}/{id}/{grandchild}.json (the
 * records of the last resource whose "<singular of the one before>_id" is the id before it) and POST
 * {res}.json (422 for a blank title). Writes to a record (404 when it is absent): PUT {res}/{id}.json
 * merges the body's record, PUT product_listings/{product id}.json lists the product, POST
 * {res}/{id}/{action}.json stores the body's record {"x":{..}} under "xs" with "<singular>_id" (a
 * metafield of the same namespace and key on that record gets 422; below a nested path
 * {res}/{id}/{child}/{id}/{action}.json it goes under the last record, the child) and POST
 * orders/{id}/refunds/calculate.json works out a refund from the order's line_items and shipping.
 * Every REST reply carries X-ShopId and X-Shopify-Shop-Api-Call-Limit (calls so far)/40.
 * GraphQL (graphql-java over the SDL below):
 * appInstallation.accessScopes, metafieldDefinitions(ownerType), the mutations that mutations()
 * describes, storefrontAccessTokenCreate (a made-up accessToken, updatedAt now), and pages of
 * products, orders and storefront access tokens (search text, sortKey, reverse) and bulk runs
 * (bulkQueries; results at /bulk/<n>.jsonl); each reply carries its cost and the points left
 * (extensions.cost). The admin token may also come as the AccessToken query parameter. The
 * storefront path /api/ serves the Storefront API's articles to a token of the shop's
 * storefront_access_tokens. A wrong token gets 401, on the storefront path with "[UNAUTHORIZED]";
 * a path outside /admin/api gets 404 without X-ShopId.
 */
public class ShopifyStub implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String SDL = "type Query { appInstallation: AppInstallation "
            + "metafieldDefinitions(ownerType: MetafieldOwnerType!, first: Int): MetafieldDefinitionConnection } "
            + "enum MetafieldOwnerType { PRODUCT PRODUCTVARIANT } "
            + "type AppInstallation { accessScopes: [AccessScope!]! } type AccessScope { handle: String! } "
            + "type MetafieldDefinitionConnection { edges: [MetafieldDefinitionEdge!]! } "
            + "type MetafieldDefinitionEdge { node: MetafieldDefinition! } "
            + "type MetafieldDefinition { name: String! key: String! namespace: String! description: String type: MetafieldType! } "
            + "type MetafieldType { name: String! } type UserError { field: [String!] message: String! } "
            + "type Mutation { productCreate(input: ProductInput!): ProductPayload productUpdate(input: ProductInput!): ProductPayload "
            + "productDelete(input: ProductDeleteInput!): ProductDeletePayload metafieldsSet(metafields: [MetafieldsSetInput!]!): MetafieldsSetPayload "
            + "discountAutomaticBxgyCreate(automaticBxgyDiscount: DiscountAutomaticBxgyInput!): DiscountAutomaticBxgyPayload "
            + "fulfillmentOrderClose(id: ID!, message: String): FulfillmentOrderPayload "
            + "fulfillmentOrderOpen(id: ID!): FulfillmentOrderPayload fulfillmentOrderSubmitFulfillmentRequest(id: ID!, message: String, "
            + "notifyCustomer: Boolean, fulfillmentOrderLineItems: [FulfillmentOrderLineItemInput!], shippingMethod: String): FulfillmentOrderPayload "
            + "fulfillmentOrderAcceptFulfillmentRequest(id: ID!, message: String): FulfillmentOrderPayload "
            + "fulfillmentOrderRejectFulfillmentRequest(id: ID!, message: String, reason: FulfillmentOrderRejectionReason, "
            + "lineItems: [IncomingRequestLineItemInput!]): FulfillmentOrderPayload "
            + "fulfillmentOrderSubmitCancellationRequest(id: ID!, message: String): FulfillmentOrderPayload "
            + "fulfillmentOrderAcceptCancellationRequest(id: ID!, message: String): FulfillmentOrderPayload "
            + "fulfillmentOrderRejectCancellationRequest(id: ID!, message: String): FulfillmentOrderPayload "
            + "fulfillmentOrderMerge(fulfillmentOrderMergeInputs: [FulfillmentOrderMergeInput!]!): FulfillmentOrderMergePayload } "
            + "type FulfillmentOrderPayload { fulfillmentOrder: FulfillmentOrder originalFulfillmentOrder: FulfillmentOrder userErrors: [UserError!]! } "
            + "type FulfillmentOrder { id: ID! status: String requestStatus: String } "
            + "input FulfillmentOrderLineItemInput { id: ID! quantity: Int! } enum FulfillmentOrderRejectionReason { INCORRECT_ADDRESS OTHER } "
            + "input IncomingRequestLineItemInput { fulfillmentOrderLineItemId: ID! message: String } "
            + "input FulfillmentOrderMergeInput { mergeIntents: [FulfillmentOrderMergeInputMergeIntent!]! } "
            + "input FulfillmentOrderMergeInputMergeIntent { fulfillmentOrderId: ID! fulfillmentOrderLineItems: [FulfillmentOrderLineItemInput!] } "
            + "type FulfillmentOrderMergePayload { fulfillmentOrderMerges: [FulfillmentOrderMerge!] userErrors: [UserError!]! } "
            + "type FulfillmentOrderMerge { fulfillmentOrder: FulfillmentOrder! } "
            + "input ProductInput { id: ID title: String tags: [String!] } input ProductDeleteInput { id: ID! } "
            + "type ProductPayload { product: Product userErrors: [UserError!]! } type Product { id: ID! title: String tags: [String!] } "
            + "type ProductDeletePayload { deletedProductId: ID userErrors: [UserError!]! } "
            + "input MetafieldsSetInput { ownerId: ID! namespace: String! key: String! value: String! type: String } "
            + "type MetafieldsSetPayload { metafields: [Metafield!] userErrors: [UserError!]! } type Metafield { id: ID! key: String! value: String } "
            + "input DiscountAutomaticBxgyInput { title: String! usesPerOrderLimit: String } "
            + "type DiscountAutomaticBxgyPayload { automaticDiscountNode: DiscountNode userErrors: [UserError!]! } type DiscountNode { id: ID! }";

    /** Product pages and bulk runs. */
    private static final String BULK_SDL = " extend type Query { products(first: Int, after: String, query: String, sortKey: ProductSortKeys, "
            + "reverse: Boolean): ProductConnection "
            + "currentBulkOperation: BulkOperation } enum ProductSortKeys { ID TITLE } extend type Mutation { bulkOperationRunQuery(query: String!): BulkOperationRunQueryPayload } "
            + "type ProductConnection { edges: [ProductEdge!]! pageInfo: PageInfo! } type ProductEdge { cursor: String! node: Product! } "
            + "type PageInfo { hasNextPage: Boolean! } type BulkOperation { id: ID! status: String! errorCode: String objectCount: String url: String } "
            + "type BulkOperationRunQueryPayload { bulkOperation: BulkOperation userErrors: [UserError!]! } "
            + "extend type Query { orders(first: Int, after: String, query: String): OrderConnection "
            + "storefrontAccessTokens(first: Int, after: String): StorefrontAccessTokenConnection } "
            + "type OrderConnection { edges: [OrderEdge!]! pageInfo: PageInfo! } type OrderEdge { cursor: String! node: Order! } "
            + "type Order { id: ID! fulfillments: [Fulfillment!]! } type Fulfillment { id: ID! order: Order! } "
            + "type StorefrontAccessTokenConnection { edges: [StorefrontAccessTokenEdge!]! pageInfo: PageInfo! } "
            + "type StorefrontAccessTokenEdge { cursor: String! node: StorefrontAccessToken! } "
            + "type StorefrontAccessToken { id: ID! title: String accessToken: String! updatedAt: String } "
            + "extend type Mutation { storefrontAccessTokenCreate(input: StorefrontAccessTokenInput!): StorefrontAccessTokenCreatePayload } "
            + "input StorefrontAccessTokenInput { title: String! } "
            + "type StorefrontAccessTokenCreatePayload { storefrontAccessToken: StorefrontAccessToken userErrors: [UserError!]! }";

    /** The Storefront API: the shop's articles. */
    private static final String STOREFRONT_SDL = "type Query { articles(first: Int, after: String, query: String, sortKey: ArticleSortKeys, "
            + "reverse: Boolean): ArticleConnection } enum ArticleSortKeys { ID TITLE } "
            + "type ArticleConnection { edges: [ArticleEdge!]! pageInfo: PageInfo! } type ArticleEdge { cursor: String! node: Article! } "
            + "type Article { id: ID! title: String } type PageInfo { hasNextPage: Boolean! }";

    /** Records per resource, e.g. "products", "metafielddefinitions" (with owner_type, type). */
    public final Map<String, List<Map<String, Object>>> store = new TreeMap<>();
    public final List<String> scopes = new ArrayList<>();
    /** Each request's method and path with query, e.g. "GET /admin/api/2023-07/products.json?limit=2". */
    public final List<String> requests = new ArrayList<>();
    /** Each request's body. */
    public final List<String> bodies = new ArrayList<>();
    public String token = "stub-token";
    public int calls;
    /** The query cost points left; each GraphQL reply costs 1 plus 1 per node it returns. */
    public int available = 1000;
    /** The JSONL text of each bulk run, served at /bulk/<n>.jsonl. */
    public final List<String> bulkRuns = new ArrayList<>();
    private Map<String, Object> currentBulkOperation;
    private boolean bulkRun;
    /** When set, the next request is answered with this status. */
    public int failWith;
    private final HttpServer server;
    private final GraphQL graphQL;
    private final GraphQL storefront;

    public ShopifyStub() throws IOException {
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring().type("Query", t -> t
                .dataFetcher("appInstallation", env -> Map.of("accessScopes",
                        scopes.stream().map(s -> Map.of("handle", s)).collect(Collectors.toList())))
                .dataFetcher("metafieldDefinitions", env -> Map.of("edges", records("metafielddefinitions").stream()
                        .filter(d -> env.getArgument("ownerType").equals(d.get("owner_type")))
                        .map(d -> Map.of("node", d)).collect(Collectors.toList())))).type("Mutation", this::mutations)
                .type("Query", this::bulkQueries).type("Mutation", t -> t.dataFetcher("bulkOperationRunQuery", this::runBulkQuery)
                        .dataFetcher("storefrontAccessTokenCreate", env -> payload("storefrontAccessToken", create("storefront_access_tokens",
                                Map.of("title", ((Map<String, Object>) env.getArgument("input")).get("title"), "accessToken", UUID.randomUUID().toString(),
                                        "updatedAt", Instant.now().toString())), null))).build();
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(SDL + BULK_SDL), wiring)).build();
        storefront = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(STOREFRONT_SDL), RuntimeWiring.newRuntimeWiring()
                .type("Query", t -> t.dataFetcher("articles", env -> connection(env, "articles", "Article"))).build())).build();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Map<String, Object>> records(String resource) {
        return store.computeIfAbsent(resource, k -> new ArrayList<>());
    }

    /** Adds a record of the resource from name, value pairs. */
    public void add(String resource, Object... pairs) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            record.put((String) pairs[i], pairs[i + 1]);
        records(resource).add(record);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        byte[] body = exchange.getRequestBody().readAllBytes();
        bodies.add(new String(body, StandardCharsets.UTF_8));
        if (path.startsWith("/bulk/")) {
            reply(exchange, 200, bulkRuns.get(Integer.parseInt(path.replaceAll("\\D", "")) - 1));
            return;
        }
        if (path.startsWith("/api/")) {
            String given = exchange.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token");
            if (records("storefront_access_tokens").stream().noneMatch(t -> t.get("accessToken").equals(given)))
                reply(exchange, 401, "{\"errors\":\"[UNAUTHORIZED] Invalid Storefront API access token\"}");
            else
                reply(exchange, 200, JSON.writeValueAsString(execute(storefront, body)));
            return;
        }
        if (!path.startsWith("/admin/api/")) {
            reply(exchange, 404, "Not Found");
            return;
        }
        if (!authorized(exchange)) {
            reply(exchange, 401, "{\"errors\":\"[API] Invalid API key or access token (unrecognized login or wrong password)\"}");
            return;
        }
        if (failWith > 0) {
            int status = failWith;
            failWith = 0;
            reply(exchange, status, "{\"errors\":\"Internal Server Error\"}");
            return;
        }
        String rest = path.substring(path.indexOf('/', "/admin/api/".length()) + 1);
        if (rest.equals("graphql.json")) {
            Map<String, Object> reply = execute(graphQL, body);
            int cost = 1 + JSON.writeValueAsString(reply).split("\\{\"node\":").length - 1;
            // Points are only ever taken away, never given back, even though the reply reports a
            // restoreRate. Shopify refills the budget at that rate each second. Shopify also
            // estimates requestedQueryCost from the query before running it, whereas here both
            // costs are counted from the nodes that come back.
            available = Math.max(0, available - cost);
            reply.put("extensions", Map.of("cost", Map.of("requestedQueryCost", cost, "actualQueryCost", cost,
                    "throttleStatus", Map.of("maximumAvailable", 1000.0, "currentlyAvailable", available, "restoreRate", 50.0))));
            reply(exchange, 200, JSON.writeValueAsString(reply));
            return;
        }
        exchange.getResponseHeaders().add("X-ShopId", "1");
        // The call count only ever goes up, so the reported bucket fill never drains. Shopify's
        // leaky bucket empties at a steady rate over time.
        exchange.getResponseHeaders().add("X-Shopify-Shop-Api-Call-Limit", (++calls) + "/40");
        rest(exchange, rest.substring(0, rest.length() - ".json".length()).split("/"), params(query), body);
    }

    private static Map<String, Object> execute(GraphQL engine, byte[] body) throws IOException {
        Map<String, Object> request = JSON.readValue(body, Map.class);
        Map<String, Object> variables = (Map<String, Object>) request.get("variables");
        return new LinkedHashMap<>(engine.execute(ExecutionInput.newExecutionInput((String) request.get("query"))
                .variables(variables == null ? Map.of() : variables).build()).toSpecification());
    }

    /**
     * The mutations over "fulfillment_orders" (id, status, request_status, line_items: line item gid
     * to quantity): request-status moves, close/open, and merge, where the first intent's order
     * takes the listed quantities from the others. Records are found by the number ending a gid; a
     * missing record or a move from the wrong status is a userError. Products are created,
     * updated ("Product does not exist" when absent) and deleted; metafieldsSet adds "metafields"
     * records; a BXGY discount is stored under "discounts" (its usesPerOrderLimit is a String, as
     * the API's UnsignedInt64).
     */
    private TypeRuntimeWiring.Builder mutations(TypeRuntimeWiring.Builder t) {
        String[][] moves = {{"SubmitFulfillmentRequest", "UNSUBMITTED", "SUBMITTED"}, {"AcceptFulfillmentRequest", "SUBMITTED", "ACCEPTED"},
            {"RejectFulfillmentRequest", "SUBMITTED", "REJECTED"}, {"SubmitCancellationRequest", "ACCEPTED", "CANCELLATION_REQUESTED"},
            {"AcceptCancellationRequest", "CANCELLATION_REQUESTED", "CANCELLATION_ACCEPTED"},
            {"RejectCancellationRequest", "CANCELLATION_REQUESTED", "CANCELLATION_REJECTED"}, {"Close", null, "CLOSED"}, {"Open", null, "OPEN"}};
        for (String[] move : moves) {
            t.dataFetcher("fulfillmentOrder" + move[0], env -> {
                Map<String, Object> order = find("fulfillment_orders", env.getArgument("id"));
                String key = move[0].equals("SubmitFulfillmentRequest") ? "originalFulfillmentOrder" : "fulfillmentOrder";
                if (order == null || (move[1] != null && !move[1].equals(order.getOrDefault("request_status", "UNSUBMITTED"))))
                    return payload(key, null, order == null ? "FulfillmentOrder does not exist" : "The fulfillment order's request status is not " + move[1]);
                order.put(move[1] == null ? "status" : "request_status", move[2]);
                return payload(key, fulfillmentOrder(order), null);
            });
        }
        t.dataFetcher("productCreate", env -> payload("product", node("Product", create("products", env.getArgument("input"))), null));
        for (String name : List.of("productUpdate", "productDelete")) {
            t.dataFetcher(name, env -> {
                Map<String, Object> input = env.getArgument("input");
                Map<String, Object> product = find("products", input.get("id"));
                String key = name.equals("productUpdate") ? "product" : "deletedProductId";
                if (product == null)
                    return payload(key, null, "Product does not exist");
                if (name.equals("productDelete")) {
                    records("products").remove(product);
                    return payload(key, input.get("id"), null);
                }
                input.forEach((k, v) -> product.put(k, k.equals("id") ? product.get("id") : v));
                return payload(key, node("Product", product), null);
            });
        }
        t.dataFetcher("metafieldsSet", env -> payload("metafields", ((List<Map<String, Object>>) env.getArgument("metafields")).stream()
                .map(m -> Map.of("id", "gid://shopify/Metafield/" + id(create("metafields", m)), "key", m.get("key"), "value", m.get("value"))).toList(), null));
        t.dataFetcher("discountAutomaticBxgyCreate", env -> payload("automaticDiscountNode",
                Map.of("id", "gid://shopify/DiscountAutomaticNode/" + id(create("discounts", env.getArgument("automaticBxgyDiscount")))), null));
        return t.dataFetcher("fulfillmentOrderMerge", env -> {
            List<Object> merges = new ArrayList<>();
            for (Map<String, Object> input : (List<Map<String, Object>>) env.getArgument("fulfillmentOrderMergeInputs")) {
                List<Map<String, Object>> intents = (List<Map<String, Object>>) input.get("mergeIntents");
                Map<String, Object> target = find("fulfillment_orders", intents.get(0).get("fulfillmentOrderId"));
                for (Map<String, Object> intent : intents) {
                    Map<String, Object> order = find("fulfillment_orders", intent.get("fulfillmentOrderId"));
                    if (order == null)
                        return payload("fulfillmentOrderMerges", null, "FulfillmentOrder does not exist");
                    for (Map<String, Object> item : (List<Map<String, Object>>) intent.get("fulfillmentOrderLineItems")) {
                        Map<String, Integer> from = (Map<String, Integer>) order.get("line_items");
                        int quantity = (Integer) item.get("quantity");
                        if (from.getOrDefault(item.get("id"), 0) < quantity)
                            return payload("fulfillmentOrderMerges", null, "The quantity of " + item.get("id") + " is more than the fulfillment order holds");
                        from.merge((String) item.get("id"), -quantity, Integer::sum);
                        ((Map<String, Integer>) target.get("line_items")).merge((String) item.get("id"), quantity, Integer::sum);
                    }
                }
                merges.add(Map.of("fulfillmentOrder", fulfillmentOrder(target)));
            }
            return payload("fulfillmentOrderMerges", merges, null);
        });
    }

    /**
     * products pages (connection), and the orders with their fulfillments (each with its order)
     * and the shop's storefront access tokens alike. A bulk run executes its query at once into
     * JSONL, one line per node, a nested connection's nodes after their parent with "__parentId".
     */
    private TypeRuntimeWiring.Builder bulkQueries(TypeRuntimeWiring.Builder t) {
        t.dataFetcher("products", env -> connection(env, "products", "Product"));
        t.dataFetcher("orders", env -> connection(env, "orders", "Order"));
        t.dataFetcher("storefrontAccessTokens", env -> connection(env, "storefront_access_tokens", "StorefrontAccessToken"));
        return t.dataFetcher("currentBulkOperation", env -> currentBulkOperation);
    }

    /**
     * A page of the records the search text matches (matches), ordered by the sortKey's field (ID
     * by default; reverse turns the order round), as nodes of the type; the cursor is the position
     * in that order, and a bulk run takes every record.
     */
    private Map<String, Object> connection(graphql.schema.DataFetchingEnvironment env, String resource, String type) {
        int after = Integer.parseInt(env.getArgumentOrDefault("after", "0"));
        int first = bulkRun ? Integer.MAX_VALUE : env.getArgumentOrDefault("first", 250);
        String field = env.getArgumentOrDefault("sortKey", "ID").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>(records(resource).stream().filter(p -> matches(env.getArgument("query"), p))
                .sorted((a, b) -> compare(a.get(field), b.get(field))).toList());
        if (env.getArgumentOrDefault("reverse", false))
            Collections.reverse(found);
        List<Object> edges = new ArrayList<>();
        for (int i = after; i < Math.min(found.size(), after + first); i++)
            edges.add(Map.of("cursor", String.valueOf(i + 1), "node", node(type, found.get(i))));
        return Map.of("edges", edges, "pageInfo", Map.of("hasNextPage", found.size() > after + first));
    }

    /** A term of the search text: [-]name, then :, :<, :<=, :> or :>=, then 'text', a number or a list ('a','b'). */
    private static final Pattern TERM = Pattern.compile("(-?)(\\w+):([<>]?=?)('[^']*'|\\([^)]*\\)|[^\\s()]+)|\\(|\\)|AND|OR");

    /**
     * Whether the record matches the search text as SearchQueryBuilder writes it: terms (a list is
     * any of its values; text compares without case), "(a AND b)", "(a OR b)"; none matches all.
     */
    private static boolean matches(String search, Map<String, Object> record) {
        if (search == null)
            return true;
        Matcher m = TERM.matcher(search);
        List<MatchResult> tokens = new ArrayList<>();
        while (m.find())
            tokens.add(m.toMatchResult());
        return evaluate(new ArrayDeque<>(tokens), record);
    }

    private static boolean evaluate(Deque<MatchResult> tokens, Map<String, Object> record) {
        boolean result = operand(tokens, record);
        while (!tokens.isEmpty() && !tokens.peek().group().equals(")")) {
            boolean and = tokens.pop().group().equals("AND");
            boolean right = operand(tokens, record);
            result = and ? result && right : result || right;
        }
        return result;
    }

    private static boolean operand(Deque<MatchResult> tokens, Map<String, Object> record) {
        MatchResult token = tokens.pop();
        if (token.group().equals("(")) {
            boolean result = evaluate(tokens, record);
            tokens.pop();
            return result;
        }
        String op = token.group(3), value = token.group(4);
        Object actual = record.get(token.group(2));
        boolean found = false;
        for (String v : value.startsWith("(") ? value.substring(1, value.length() - 1).split(",") : new String[]{value}) {
            int c = compare(actual, v.replaceAll("^'|'$", ""));
            found |= op.isEmpty() ? c == 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
        }
        return found != token.group(1).equals("-");
    }

    /** Numbers by value, anything else as text without case. */
    private static int compare(Object a, Object b) {
        try {
            return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b)));
        } catch (NumberFormatException e) {
            return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        }
    }

    private Object runBulkQuery(graphql.schema.DataFetchingEnvironment env) throws IOException {
        // The bulk query runs synchronously inside the mutation and is recorded as COMPLETED
        // straight away. Shopify queues a bulk operation and returns it as CREATED, so clients
        // poll currentBulkOperation until it finishes.
        bulkRun = true;
        ExecutionResult result = graphQL.execute((String) env.getArgument("query"));
        bulkRun = false;
        if (!result.getErrors().isEmpty())
            return payload("bulkOperation", null, result.getErrors().get(0).getMessage());
        List<String> lines = new ArrayList<>();
        for (Object connection : ((Map<String, Object>) result.getData()).values())
            jsonLines((Map<String, Object>) connection, null, lines);
        bulkRuns.add(String.join("\n", lines));
        currentBulkOperation = Map.of("id", "gid://shopify/BulkOperation/" + bulkRuns.size(), "status", "COMPLETED",
                "objectCount", String.valueOf(lines.size()), "url", url() + "/bulk/" + bulkRuns.size() + ".jsonl");
        return payload("bulkOperation", currentBulkOperation, null);
    }

    private static void jsonLines(Map<String, Object> connection, Object parentId, List<String> lines) throws IOException {
        for (Map<String, Object> edge : (List<Map<String, Object>>) connection.get("edges")) {
            Map<String, Object> node = new LinkedHashMap<>((Map<String, Object>) edge.get("node"));
            List<Map<String, Object>> children = new ArrayList<>();
            node.values().removeIf(v -> v instanceof Map && ((Map<?, ?>) v).containsKey("edges") && children.add((Map<String, Object>) v));
            if (parentId != null)
                node.put("__parentId", parentId);
            lines.add(JSON.writeValueAsString(node));
            for (Map<String, Object> child : children)
                jsonLines(child, node.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase("id")).findFirst().orElseThrow().getValue(), lines);
        }
    }

    private Map<String, Object> create(String resource, Map<String, Object> fields) {
        Map<String, Object> record = new LinkedHashMap<>(fields);
        record.put("id", nextId(resource));
        records(resource).add(record);
        return record;
    }

    private long nextId(String resource) {
        return records(resource).stream().mapToLong(ShopifyStub::id).max().orElse(0) + 1;
    }

    /** The record with its id as a gid of the type; an order's fulfillments are nodes that name it. */
    private static Map<String, Object> node(String type, Map<String, Object> record) {
        Map<String, Object> result = new HashMap<>(record);
        result.put("id", "gid://shopify/" + type + "/" + id(record));
        if (type.equals("Order"))
            result.put("fulfillments", ((List<Map<String, Object>>) record.getOrDefault("fulfillments", List.of())).stream()
                    .map(f -> Map.of("id", "gid://shopify/Fulfillment/" + id(f), "order", Map.of("id", result.get("id")))).toList());
        return result;
    }

    private Map<String, Object> find(String resource, Object gid) {
        String id = String.valueOf(gid).substring(String.valueOf(gid).lastIndexOf('/') + 1);
        return records(resource).stream().filter(r -> String.valueOf(id(r)).equals(id)).findFirst().orElse(null);
    }

    private static Map<String, Object> payload(String key, Object value, String error) {
        Map<String, Object> payload = new HashMap<>();
        payload.put(key, value);
        payload.put("userErrors", error == null ? List.of() : List.of(Map.of("field", List.of("id"), "message", error)));
        return payload;
    }

    private static Map<String, Object> fulfillmentOrder(Map<String, Object> order) {
        return Map.of("id", "gid://shopify/FulfillmentOrder/" + id(order), "status", order.getOrDefault("status", "OPEN"),
                "requestStatus", order.getOrDefault("request_status", "UNSUBMITTED"));
    }

    private boolean authorized(HttpExchange exchange) {
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        return token.equals(exchange.getRequestHeaders().getFirst("X-Shopify-Access-Token"))
                || token.equals(params(exchange.getRequestURI().getRawQuery()).get("AccessToken"))
                || (basic != null && new String(Base64.getDecoder().decode(basic.substring(6))).endsWith(":" + token));
    }

    private void rest(HttpExchange exchange, String[] segments, Map<String, String> params, byte[] body) throws IOException {
        String resource = segments[0];
        String singular = resource.substring(0, resource.length() - 1);
        if (!exchange.getRequestMethod().equals("GET") && segments.length > 1) {
            write(exchange, segments, body.length == 0 ? Map.of() : JSON.readValue(body, Map.class));
            return;
        }
        if (exchange.getRequestMethod().equals("POST") && segments.length == 1) {
            Map<String, Object> record = (Map<String, Object>) JSON.readValue(body, Map.class).get(singular);
            if (record.containsKey("title") && String.valueOf(record.get("title")).isBlank()) {
                reply(exchange, 422, "{\"errors\":{\"title\":[\"can't be blank\"]}}");
                return;
            }
            record.put("id", nextId(resource));
            records(resource).add(record);
            reply(exchange, 201, JSON.writeValueAsString(Map.of(singular, record)));
            return;
        }
        if (segments.length == 2 && segments[1].equals("count")) {
            // Every stored record of the resource is counted, and query parameters such as status
            // are ignored. Shopify's count endpoints accept filters, and for orders they count
            // only open orders unless told otherwise.
            reply(exchange, 200, "{\"count\":" + records(resource).size() + "}");
            return;
        }
        if (segments.length == 2) {
            Map<String, Object> record = find(resource, segments[1]);
            reply(exchange, record == null ? 404 : 200, record == null ? "{\"errors\":\"Not Found\"}" : JSON.writeValueAsString(Map.of(singular, record)));
            return;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        int n = segments.length;
        String listed = segments[n - 1];
        for (Map<String, Object> record : records(listed)) {
            boolean match = n < 3 || segments[n - 2].equals(String.valueOf(record.get(segments[n - 3].replaceAll("s$", "") + "_id")));
            match &= id(record) > Long.parseLong(params.getOrDefault("since_id", "0"));
            match &= !params.containsKey("ids") || List.of(params.get("ids").split(",")).contains(String.valueOf(id(record)));
            match &= !listed.equals("orders") || "any".equals(params.get("status")) || "open".equals(record.getOrDefault("status", "open"));
            if (match)
                found.add(project(record, params.get("fields")));
        }
        found.sort((a, b) -> Long.compare(id(a), id(b)));
        int limit = Math.min(250, Integer.parseInt(params.getOrDefault("limit", "50")));
        if (found.size() > limit) {
            found = found.subList(0, limit);
            // The next link repeats since_id and the other query parameters. Shopify's REST
            // pagination links instead carry an opaque page_info cursor in place of the original
            // filters.
            params.put("since_id", String.valueOf(id(found.get(limit - 1))));
            String next = params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            exchange.getResponseHeaders().add("Link", "<" + url() + exchange.getRequestURI().getPath() + "?" + next + ">; rel=\"next\"");
        }
        reply(exchange, 200, JSON.writeValueAsString(Map.of(listed, found)));
    }

    private void write(HttpExchange exchange, String[] segments, Map<String, Object> request) throws IOException {
        int owner = segments.length == 5 ? 2 : 0;
        String resource = segments[0].equals("product_listings") ? "products" : segments[owner];
        String singular = resource.substring(0, resource.length() - 1);
        Map<String, Object> record = find(resource, segments[owner + 1]);
        if (record == null) {
            reply(exchange, 404, "{\"errors\":\"Not Found\"}");
        } else if (segments[0].equals("product_listings")) {
            record.put("listed", true);
            reply(exchange, 200, JSON.writeValueAsString(Map.of("product_listing", Map.of("product_id", id(record), "title", record.get("title"), "available", true))));
        } else if (segments.length == 2) {
            record.putAll((Map<String, Object>) request.get(singular));
            reply(exchange, 200, JSON.writeValueAsString(Map.of(singular, record)));
        } else if (segments.length == 4) {
            refund(exchange, record, (Map<String, Object>) request.get("refund"));
        } else {
            String key = request.keySet().iterator().next();
            Map<String, Object> child = new LinkedHashMap<>((Map<String, Object>) request.get(key));
            child.put(singular + "_id", id(record));
            if (records(key + "s").stream().anyMatch(m -> child.get(singular + "_id").equals(m.get(singular + "_id")) && child.get("key") != null
                    && child.get("key").equals(m.get("key")) && child.get("namespace").equals(m.get("namespace")))) {
                reply(exchange, 422, "{\"errors\":{\"key\":[\"must be unique within this namespace on this resource\"]}}");
                return;
            }
            child.put("id", nextId(key + "s"));
            records(key + "s").add(child);
            reply(exchange, 201, JSON.writeValueAsString(Map.of(key, child)));
        }
    }

    /** Prices the listed line items (422 past the quantity ordered) and the shipping to refund. */
    private void refund(HttpExchange exchange, Map<String, Object> order, Map<String, Object> request) throws IOException {
        BigDecimal total = BigDecimal.ZERO;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) request.getOrDefault("refund_line_items", List.of())) {
            Map<String, Object> line = ((List<Map<String, Object>>) order.get("line_items")).stream()
                    .filter(l -> l.get("id").equals(item.get("line_item_id"))).findFirst().orElseThrow();
            if (((Number) item.get("quantity")).intValue() > ((Number) line.get("quantity")).intValue()) {
                reply(exchange, 422, "{\"errors\":{\"refund_line_items\":[\"cannot refund more items than were purchased\"]}}");
                return;
            }
            BigDecimal subtotal = new BigDecimal(line.get("price").toString()).multiply(new BigDecimal(item.get("quantity").toString()));
            total = total.add(subtotal);
            items.add(Map.of("line_item_id", item.get("line_item_id"), "quantity", item.get("quantity"), "price", line.get("price"), "subtotal", subtotal.toPlainString()));
        }
        Map<String, Object> shipping = (Map<String, Object>) request.getOrDefault("shipping", Map.of());
        // The currency is always USD here, whereas Shopify answers in the order's own currency.
        BigDecimal maximum = new BigDecimal(order.getOrDefault("shipping", "0").toString());
        BigDecimal ship = Boolean.TRUE.equals(shipping.get("full_refund")) ? maximum : new BigDecimal(shipping.getOrDefault("amount", "0").toString());
        total = total.add(ship);
        reply(exchange, 200, JSON.writeValueAsString(Map.of("refund", Map.of("shipping", Map.of("amount", ship.toPlainString(), "maximum_refundable", maximum.toPlainString()),
                "refund_line_items", items, "currency", "USD", "transactions", List.of(Map.of("order_id", id(order), "kind", "suggested_refund",
                        "gateway", "manual", "amount", total.toPlainString(), "maximum_refundable", total.toPlainString()))))));
    }

    private static Map<String, Object> project(Map<String, Object> record, String fields) {
        if (fields == null)
            return record;
        Map<String, Object> result = new LinkedHashMap<>();
        for (String field : fields.split(","))
            if (record.containsKey(field))
                result.put(field, record.get(field));
        return result;
    }

    private static long id(Map<String, Object> record) {
        return ((Number) record.get("id")).longValue();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new TreeMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
