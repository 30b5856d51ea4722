/*
 * Exercises the Shopify read path against an in-process ShopifyStub. Connection properties pick
 * the schema family, API address and auth scheme. Query analysis then decides what goes into REST
 * URLs, GraphQL queries or search strings and what is left to the host to filter or count, and
 * loaders page through the replies. Small builders create a context carrying a connection, a
 * stub-backed connection, all-string tables and parsed query objects, and each test combines them.
 * Tests that install a QueryEngine through QueryRunner.setEngine reset it to null in finally, so
 * later tests do not inherit it.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

/**
 * Asserted request positions such as stub.requests.get(1) count only the traffic of the stub
 * created in that test's own try block, so adding a call before them shifts every index.
 */
class ShopReadTest {

    private static ExecutionContext contextOf(BaseConnection connection) {
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", connection);
        return cx;
    }

    /**
     * The connection's _userconnection value groups iterators, and MaxThreads sets how many may be
     * open at once; here one permit is shared by all iterators on "u1".
     */
    @Test
    void throttledIteratorsWaitForAPermitOfTheirUserConnection() throws Exception {
        GraphQLConnection conn = new GraphQLConnection("Main");
        conn.put("_userconnection", "u1");
        conn.put("MaxThreads", "1");
        QueryContext query = new QueryContext(contextOf(conn));
        PageProvider provider = new PageProvider();
        provider.addPage("page2");
        // The first iterator is opened with page1 while the provider queues page2, so one
        // readPages call is expected to drain both pages.
        ThrottledPageIterator a = new ThrottledPageIterator(provider, query, "page1", null, conn, null);
        a.open();
        // Ids are handed out per connection as strings, so this first open yields "1" and the
        // later one "2".
        assertEquals(List.of("1"), ThrottledPageIterator.getIteratorIds(conn));

        ThrottledPageIterator b = new ThrottledPageIterator(new PageProvider(), query, "other", null, conn, null);
        // With the only permit held by a, this open must block; it runs on its own thread so the
        // test can watch it wait instead of hanging.
        Thread waiting = new Thread(() -> assertDoesNotThrow(b::open));
        waiting.start();
        // Waiting 300 ms and then finding the thread alive is how the test shows b is parked on
        // the permit and has not failed.
        waiting.join(300);
        assertTrue(waiting.isAlive());
        // Reading a to the end is what frees the permit; the waiting thread is expected to finish
        // within the 5000 ms join that follows.
        List<PageResult> pages = a.readPages();
        assertEquals(List.of("page1", "page2"), pages.stream().map(PageResult::getPage).toList());
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        // After a released its permit, only b's id remains registered, so the list holds "2"
        // alone.
        assertEquals(List.of("2"), ThrottledPageIterator.getIteratorIds(conn));
        assertEquals(1, b.readPages().size());
        // This iterator is opened and never read, so its permit stays taken until
        // closeAllIterators releases it and clears every id for the connection.
        new ThrottledPageIterator(new PageProvider(), query, "third", null, conn, null).open();
        ThrottledPageIterator.closeAllIterators(conn);
        assertEquals(List.of(), ThrottledPageIterator.getIteratorIds(conn));
        // A queue size that does not parse as a number makes open throw ApiException, and the
        // failed iterator must not leave an id behind.
        conn.put("ParallelPageProviderQueueSize", "many");
        assertThrows(ApiException.class, new ThrottledPageIterator(new PageProvider(), query, "bad", null, conn, null)::open);
        assertEquals(List.of(), ThrottledPageIterator.getIteratorIds(conn));
        conn.put("ParallelPageProviderQueueSize", "10");
        // held takes the single permit, and closeIterators then releases it by connection name, so
        // fresh can open on the main thread without blocking.
        ThrottledPageIterator held = new ThrottledPageIterator(new PageProvider(), query, "held", null, conn, null);
        held.open();
        ThrottledPageIterator.closeIterators(conn, "Main");
        ThrottledPageIterator fresh = new ThrottledPageIterator(new PageProvider(), query, "fresh", null, conn, null);
        fresh.open();
        // Reading the already closed held iterator must not return a permit a second time; the
        // next thread still blocks until fresh is read, which would fail if held's late release
        // had freed fresh's permit.
        held.readPages();
        Thread third = new Thread(() -> assertDoesNotThrow(new ThrottledPageIterator(new PageProvider(), query, "third", null, conn, null)::open));
        third.start();
        third.join(300);
        assertTrue(third.isAlive());
        fresh.readPages();
        third.join(5000);
        assertFalse(third.isAlive());

        // A connection without _userconnection cannot be grouped, and the message text is asserted
        // exactly.
        ApiException e = assertThrows(ApiException.class, () -> ThrottledPageIterator.getIteratorIds(new GraphQLConnection("x")));
        assertEquals("Unknown connection: _userconnection is not defined", e.getMessage());
    }

    /**
     * Each call passes a type code, a declared length (-1 for none) and a flag; the asserted
     * values pin the defaults and how the two limit fields cap them.
     */
    @Test
    void pageLimitPolicyCapsColumnSizes() {
        PageLimitPolicy limits = new PageLimitPolicy(null);
        assertEquals(11, limits.getDisplaySize(4, -1, false));
        assertEquals(2000, limits.getDisplaySize(12, -1, false));
        limits.maxStringLength = 1024;
        // With maxStringLength at 1024, a declared length of 4000 is cut to 1024 only when the
        // flag is true; with the flag false the 4000 is kept.
        assertEquals(1024, limits.getDisplaySize(12, 4000, true));
        assertEquals(4000, limits.getDisplaySize(12, 4000, false));
        limits.numericPrecision = 50;
        // Setting numericPrecision to 50 still gives a display size of 40 here, so that path has
        // its own upper bound.
        assertEquals(40, limits.getDisplaySize(2, -1, false));
        assertEquals(2000, limits.getPrecision(12));
        assertEquals(3, limits.getScale(93));
    }

    /**
     * Table t has columns c0 and c1. Index ix0 covers column 0 and ix1 covers columns 1 then 0, so
     * only ix1 depends on column 1.
     */
    @Test
    void tableFileWriterRewritesOnlyIndexesOfModifiedColumns() {
        Storage storage = new Storage();
        ColumnFile c0 = new ColumnFile("c0");
        storage.columns.put("t", List.of(c0, new ColumnFile("c1")));
        storage.indexes.put("t", List.of(new IndexInfo("ix0", List.of(0)), new IndexInfo("ix1", List.of(1, 0))));
        TableFileWriter writer = new TableFileWriter();
        writer.open(storage, "t");
        RowRecord row = new RowRecord(2);
        // Copies one byte at offset 1 of "ab", so column 1 holds "b" and column 0 stays unset.
        row.setBytes(1, "ab".getBytes(), 1, 1);
        writer.write(row, "t", storage);
        // Only the index that contains the modified column is written: ix1 is under t/ix1 and ix0
        // gets no file at all.
        assertEquals(List.of("t/ix1"), List.copyOf(storage.files.keySet()));
        // The ix1 entry joins its columns in index order with "|": column 1 gives "b" and unset
        // column 0 gives an empty part, so the entry is "b|".
        assertEquals(List.of("b|"), storage.files.get("t/ix1"));

        // Closing a column resets its state to -1 and its value to an empty array; this is allowed
        // only while the column's file holds no data.
        writer.closeColumn(row, 1);
        assertEquals(-1, row.states[1]);
        assertEquals(0, row.values[1].length);
        // Putting one byte into c0's data makes the same close fail, and the message ends with the
        // column file's name.
        c0.data = new byte[]{1};
        ComponentException e = assertThrows(ComponentException.class, () -> writer.closeColumn(row, 0));
        assertEquals("The file is not empty:c0", e.getMessage());
    }

    /**
     * A null name is exposed as an empty string, the bag starts disabled, and getOptions returns
     * the same map instance that was passed in, so later changes to that map show through the bag.
     */
    @Test
    void optionBagKeepsItsMapAndNamesNullEmpty() {
        HashMap<String, String> options = new HashMap<>();
        OptionBag bag = new OptionBag(null, options);
        assertEquals("", bag.getName());
        assertFalse(bag.isEnabled());
        assertSame(options, bag.getOptions());
    }

    /**
     * Points a connection at the stub with access-token auth; schema may be null to test the
     * default schema choice.
     */
    private static GraphQLConnection shop(ShopifyStub stub, String schema) {
        GraphQLConnection conn = new GraphQLConnection("shop");
        conn.put("ShopUrl", stub.url());
        conn.put("Schema", schema);
        conn.put("AuthScheme", "AccessToken");
        conn.put("AccessToken", stub.token);
        return conn;
    }

    /**
     * The Schema property is split at the dash into a family prefix and an API version, and the
     * boolean of buildApiUrl chooses the admin base or the storefront GraphQL endpoint.
     */
    @Test
    void apiAddressFollowsSchemaAndAuthFollowsScheme() throws ApiException {
        GraphQLConnection c = new GraphQLConnection("c");
        c.put("ShopUrl", "http://127.0.0.1:8089");
        c.put("Schema", "REST-2023-07");
        assertEquals("REST", ShopifyApiHelper.getApiVersionPrefix(c));
        assertEquals("2023-07", ShopifyApiHelper.getApiVersion(c));
        // With true the REST admin base is built: shop URL, then admin/api, the version and a
        // trailing slash so callers can append resource paths such as products.json.
        assertEquals("http://127.0.0.1:8089/admin/api/2023-07/", ShopifyApiHelper.buildApiUrl(c, true));
        c.put("Schema", "GraphQL-2023-07");
        assertEquals("http://127.0.0.1:8089/api/2023-07/graphql.json", ShopifyApiHelper.buildApiUrl(c, false));
        c.put("AuthScheme", "AccessToken");
        c.put("AccessToken", "tok");
        HttpRequest request = ShopifyApiHelper.buildRequest(contextOf(c));
        // buildRequest targets the admin GraphQL endpoint even though the same schema's storefront
        // URL was built just above with false.
        assertEquals("http://127.0.0.1:8089/admin/api/2023-07/graphql.json", request.getUrl());
        assertEquals("tok", request.getHeaders().get("X-Shopify-Access-Token"));
        c.put("AppId", "a");
        c.put("Password", "p");
        request = ShopifyApiHelper.buildRequest(contextOf(c));
        // Once AppId and Password are both set, the request carries a Basic Authorization header
        // and no access-token header, so those two properties take priority over the AccessToken
        // value.
        assertEquals("Basic YTpw", request.getHeaders().get("Authorization"));
        assertNull(request.getHeaders().get("X-Shopify-Access-Token"));

        GraphQLConnection oauth = new GraphQLConnection("o");
        oauth.put("AuthScheme", "OAuth");
        // OAuth without an OAuthAccessToken fails before any network call, with code "500" and a
        // message that begins with the required property name.
        ApiException e = assertThrows(ApiException.class, () -> ShopifyApiHelper.applyAuth(oauth, new HttpRequest(null, null)));
        assertEquals("500", e.getCode());
        assertTrue(e.getMessage().startsWith("To connect to the Shopify API when the AuthScheme is set to 'OAuth', you must specify the 'OAuthAccessToken' property."));
        // A connection with no AuthScheme at all gets a separate message naming that property.
        e = assertThrows(ApiException.class, () -> ShopifyApiHelper.applyAuth(new GraphQLConnection("n"), new HttpRequest(null, null)));
        assertEquals("To connect to the Shopify API, you must specify the 'AuthScheme' property.", e.getMessage());
    }

    @Test
    void graphQlHelpersBuildMergeThrottleAndCacheScopes() throws Exception {
        // buildBulkQuery inlines the inner query as a quoted string argument and always asks for
        // userErrors and the bulk operation's status and id.
        assertEquals("bulkOperationRunQuery(query: \"q\") { userErrors { message field } bulkOperation { status id } }",
                ShopifyApiHelper.buildBulkQuery("q"));
        Hashtable<String, Object> source = new Hashtable<>(java.util.Map.of("a", "1", "b", "2"));
        Hashtable<String, String> row = new Hashtable<>(java.util.Map.of("b", "3", "c", "4"));
        // Row values override the source on shared keys, and keys from both sides are kept: a
        // comes from the source, b from the row (3 beats 2) and c only from the row.
        ParameterSet merged = ShopifyApiHelper.mergeParams(new ParameterSet(null, source), row);
        assertEquals(List.of("1", "3", "4"), List.of(merged.getValue("a"), merged.getValue("b"), merged.getValue("c")));

        StateStore store = new StateStore();
        // throwIfThrottled takes the cost status it needs from the store under
        // QueryCostAndThrottleStatus.
        store.put("QueryCostAndThrottleStatus", new ThrottleStatus(1000, 200, 50.0, -1));
        ErrorPaths errors = ShopifyApiHelper.defaultErrorPaths();
        // The error paths must receive a part with code THROTTLED before throwIfThrottled raises;
        // the retryAfter of 16000 is worked out from the stored throttle status.
        errors.onParts(new ArrayList<>(List.of(new ResponsePart("message", "/json/errors/message", "Throttled"),
                new ResponsePart("code", "/json/errors/extensions/code", "THROTTLED"))));
        ThrottleApiException t = assertThrows(ThrottleApiException.class, () -> ShopifyApiHelper.throwIfThrottled(errors, store));
        assertEquals("Throttle exceeded!", t.getMessage());
        assertEquals(16000, t.getRetryAfter());

        try (ShopifyStub stub = new ShopifyStub()) {
            stub.scopes.addAll(List.of("read_products", "read_orders"));
            ExecutionContext cx = contextOf(shop(stub, "GraphQL-2023-07"));
            assertEquals(Set.of("read_products", "read_orders"), ShopifyApiHelper.getAppScopes(cx));
            assertEquals(Set.of("read_products", "read_orders"), ShopifyApiHelper.getAppScopes(cx));
            assertEquals(1, stub.requests.size());
        }
    }

    /**
     * Runs a GraphQL read of Articles and returns the Title column in row order.
     */
    private static List<String> readArticles(GraphQLConnection conn) throws ApiException {
        ExecutionContext cx = contextOf(conn);
        cx.setAttribute("query", SqlParser.parse("SELECT Id, Title FROM Articles"));
        new BulkPageLoader().execute(cx);
        return cx.getRows().stream().map(r -> r.get("Title")).toList();
    }

    @Test
    void storefrontReadsTakeTheNewestTokenOrMakeOneThroughTheEngine() throws Exception {
        // The engine knows StorefrontAccessTokens with field costs and an insert mutation whose
        // result path is storefrontAccessToken/accessToken, so the loader can create a storefront
        // token through normal engine inserts when none exists.
        QueryEngine engine = new QueryEngine();
        TableInfo tokens = table("StorefrontAccessTokens", "Id", "Title", "AccessToken", "UpdatedAt");
        tokens.setAttribute("other:fieldCosts", "accessToken=1,updatedAt=1");
        tokens.setAttribute("other:insertMutationName", "storefrontAccessTokenCreate");
        tokens.setAttribute("other:insertMutationConfig", "input:StorefrontAccessTokenInput!");
        tokens.getColumn("Title").setAttribute("other:insertMutation", "input:title");
        tokens.getColumn("AccessToken").setAttribute("other:insertResolvePath", "storefrontAccessToken/accessToken");
        engine.define("GraphQL", tokens);
        QueryRunner.setEngine(engine);
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("articles", "id", 1, "title", "Spring");
            stub.add("articles", "id", 2, "title", "Summer");
            GraphQLConnection conn = shop(stub, "GraphQL-2023-07");
            conn.getTables().put("Articles", table("Articles", "Id", "Title"));
            // Articles need a storefront token, so the first read spends admin calls on the token
            // before the storefront query.
            assertEquals(List.of("Spring", "Summer"), readArticles(conn));
            String admin = "POST /admin/api/2023-07/graphql.json?AccessToken=" + stub.token;
            // Three admin GraphQL posts come before the single storefront post, and the create
            // mutation is in the second admin body, as the next line checks.
            assertEquals(List.of(admin, admin, admin, "POST /api/2023-07/graphql.json"), stub.requests);
            assertTrue(stub.bodies.get(1).contains("storefrontAccessTokenCreate"));
            // The created token is cached in the connection store under StorefrontAccessToken, and
            // that cache is what lets the second read add only one request, bringing the total to
            // 5.
            assertEquals(stub.records("storefront_access_tokens").get(0).get("accessToken"), conn.getStore().get("StorefrontAccessToken"));
            assertEquals(List.of("Spring", "Summer"), readArticles(conn));
            assertEquals(5, stub.requests.size());

            // With existing tokens and a fresh connection whose store is empty, the loader reuses
            // the token with the later updatedAt and creates none, which the unchanged record
            // count of 2 confirms.
            stub.records("storefront_access_tokens").clear();
            stub.add("storefront_access_tokens", "id", 1, "accessToken", "older", "updatedAt", "2024-01-01T00:00:00Z");
            stub.add("storefront_access_tokens", "id", 2, "accessToken", "later", "updatedAt", "2024-06-01T00:00:00Z");
            GraphQLConnection other = shop(stub, "GraphQL-2023-07");
            other.getTables().put("Articles", table("Articles", "Id", "Title"));
            assertEquals(List.of("Spring", "Summer"), readArticles(other));
            assertEquals("later", other.getStore().get("StorefrontAccessToken"));
            assertEquals(2, stub.records("storefront_access_tokens").size());
        } finally {
            QueryRunner.setEngine(null);
        }
    }

    /**
     * Runs one REST GET through ShopifyRequestHandler with header-link pagination and checks rows,
     * the call-limit variable and the next page; the execute calls further down check error
     * mapping.
     */
    @Test
    void restExchangeReadsRowsCallLimitAndNextLinkAndMapsErrors() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            for (int id = 1; id <= 3; id++)
                stub.add("products", "id", id, "title", "P" + id, "variants", List.of(java.util.Map.of("price", id + ".50")));
            // The stub's call counter starts at 4, and after this one request the CurrentLimit
            // connection variable is expected to read 5.
            stub.calls = 4;
            ExecutionContext cx = contextOf(shop(stub, "REST-2023-07"));
            PageProvider pages = new PageProvider();
            cx.setAttribute("pageprovider", pages);
            String base = ShopifyApiHelper.buildApiUrl(cx.getObject("connection"), true);
            // limit=2 with since_id=0 returns products 1 and 2; the next link then carries
            // since_id=2, the last id on this page.
            cx.getParameters().set("url", base + "products.json?limit=2&since_id=0");
            cx.getParameters().set("requesttype", "GET");
            cx.getParameters().set("repeatElementXPath", "/json/products");
            cx.getParameters().set("isHeaderLinkPagination", "true");
            new ShopifyRequestHandler().executeRequest(cx);
            assertEquals(2, cx.getRows().size());
            // Nested arrays are flattened into dotted names, so each product's variants price
            // appears as variants.price beside id and title.
            assertEquals(List.of("id", "title", "variants.price"), List.of(cx.getRows().get(1).getNames()));
            assertEquals("2.50", cx.getRows().get(1).get("variants.price"));
            assertEquals(5, ConnectionVariables.get(cx, "CurrentLimit"));
            assertTrue(pages.getNextPage().endsWith("products.json?limit=2&since_id=2"));

            ExecutionContext missing = contextOf(shop(stub, "REST-2023-07"));
            missing.setAttribute("query", SqlParser.parse("SELECT * FROM Products"));
            // A 404 on a single product maps to ResourceNotFoundException with a fixed message.
            ApiException e = assertThrows(ResourceNotFoundException.class, () -> new ShopifyRequestHandler().execute(missing, null, "GET", base + "products/9.json", "/json/product", null));
            assertEquals("The resource was not found", e.getMessage());
            // A miss on the shop-level address gets its own message instead of the generic
            // not-found text.
            e = assertThrows(ApiException.class, () -> new ShopifyRequestHandler().execute(missing, null, "GET", stub.url() + "/shop.json", "/json", null));
            assertEquals("A valid shopify shop with that url was not found.", e.getMessage());
            ShopifyRequestHandler handler = new ShopifyRequestHandler();
            // A successful GET on the same handler comes first, so the 422 that follows is checked
            // on a handler that has already served a request.
            handler.execute(missing, null, "GET", base + "products/1.json", "/json/product", null);
            e = assertThrows(ApiException.class, () -> handler.execute(missing, "{\"product\":{\"title\":\"\"}}", "POST", base + "products.json", "/json/product", null));
            assertEquals("422", e.getCode());
            // The 422 body's field errors are rendered as "field => message" after a fixed prefix.
            assertEquals("Validation failed : title => can't be blank", e.getMessage());
            // A 500 reply becomes RetryableException, so callers can tell a server failure from a
            // mapped client error.
            stub.failWith = 500;
            assertThrows(RetryableException.class, () -> new ShopifyRequestHandler().execute(missing, null, "GET", base + "products.json", "/json/products", null));
        }
    }

    /**
     * 401 handling depends on AuthScheme: with none set the error becomes OAuthException, and with
     * AccessToken it becomes a plain AuthorizationException.
     */
    @Test
    void unauthorizedRepliesBecomeTheSchemesErrors() throws Exception {
        GraphQLConnection conn = new GraphQLConnection("c");
        ApiException error = new ApiException("401", "[API] Invalid API key");
        assertThrows(OAuthException.class, () -> new AuthErrorHandler(contextOf(conn)).handleError(401, null, error));
        conn.put("AuthScheme", "AccessToken");
        ApiException e = assertThrows(AuthorizationException.class, () -> new AuthErrorHandler(contextOf(conn)).handleError(401, null, error));
        assertFalse(e instanceof OAuthException);
        // Any status other than 401 rethrows the very same ApiException instance rather than
        // wrapping it.
        assertSame(error, assertThrows(ApiException.class, () -> new AuthErrorHandler(contextOf(conn)).handleError(403, null, error)));

        // When a storefront-token query such as Articles gets a 401, the cached
        // StorefrontAccessToken is removed so the next read has to get a new one.
        conn.getStore().put("StorefrontAccessToken", "sf");
        ExecutionContext articles = contextOf(conn);
        articles.setAttribute("query", SqlParser.parse("SELECT * FROM Articles"));
        ApiException storefront = new ApiException("401", "[UNAUTHORIZED] bad token");
        assertThrows(AuthorizationException.class, () -> new AuthErrorHandler(articles).handleError(401, null, storefront));
        assertNull(conn.getStore().get("StorefrontAccessToken"));

        try (ShopifyStub stub = new ShopifyStub()) {
            GraphQLConnection shop = shop(stub, "GraphQL-2023-07");
            shop.put("AuthScheme", "OAuth");
            shop.put("OAuthAccessToken", "stale");
            ExecutionContext cx = contextOf(shop);
            // The same mapping happens over a real exchange with the stub: a stale OAuth token
            // yields OAuthException.
            assertThrows(OAuthException.class, () -> new GraphQlStream(ShopifyApiHelper.buildRequest(cx), new JsonStreamReader(cx)).exchange("{}"));
            shop.getStore().put("StorefrontAccessToken", "stale");
            cx.setAttribute("query", SqlParser.parse("SELECT * FROM Articles"));
            // Switching the context to an Articles query makes the same 401 path clear the stale
            // storefront token.
            assertThrows(AuthorizationException.class, () -> new GraphQlStream(ShopifyApiHelper.buildRequest(cx), new JsonStreamReader(cx)).exchange("{}"));
            assertNull(shop.getStore().get("StorefrontAccessToken"));
        }
    }

    @Test
    void schemaHookExpandsDefinitionsAndSchemaAddsMetafieldColumns() throws Exception {
        // A definition named _Internal_Plus.rsd is registered and marked isShopifyPlus before the
        // bulk config hook runs over the schema.
        ResourceCatalog.define("_Internal_Plus.rsd", new ResourceDefinition.Builder().withName("Plus").withAttribute("other:isShopifyPlus", "true"));
        GraphQLConnection conn = new GraphQLConnection("c");
        SchemaContext schema = new SchemaContext(conn);
        // The hook adds derived definitions to the schema in a fixed order, and the test compares
        // that whole sequence as one string.
        new ShopifyBulkConfig().run(schema);
        assertEquals("OrderCustomAttributes DraftOrderCustomAttributes OrderLineItemCustomAttributes DraftOrderLineItemCustomAttributes "
                + "CompanyEvents CustomerEvents DiscountEvents DraftOrderEvents OrderEvents OrderLineItems OrderNonFulfillableLineItems "
                + "DraftOrderLineItemTaxLines DraftOrderTaxLines OrderTaxLines RefundTransactions OrderTransactions",
                String.join(" ", schema.getDefinitions().stream().map(ResourceDefinition::getName).toList()));
        // Index 12 in the list above is DraftOrderTaxLines; its possible path points at the
        // taxLines field directly under a DraftOrder node, with no edges/node.
        assertEquals("{'path':'/nodes/... on DraftOrder/taxLines'}", schema.getDefinitions().get(12).getAttribute("other:possiblePaths"));
        // Passing true for a connection field appends /edges/node to the nodes path.
        assertEquals("{'path':'/nodes/... on Order/lineItems/edges/node'}", ShopifyBulkConfig.possiblePath("Order", "lineItems", true));
        conn.put("IncludeCustomFields", "true");
        // IncludeCustomFields on its own passes the check for Orders and returns false.
        assertFalse(ShopifyBulkConfig.checkCustomFields(conn, "Orders"));
        conn.put("UseBulkApi", "true");
        // With UseBulkApi also on, custom fields on Products are rejected with code CustomFields.
        assertEquals("CustomFields", assertThrows(ApiException.class, () -> ShopifyBulkConfig.checkCustomFields(conn, "Products")).getCode());

        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("metafielddefinitions", "name", "Care Guide", "key", "care", "namespace", "custom", "owner_type", "PRODUCT",
                    "type", java.util.Map.of("name", "single_line_text_field"), "description", "How to wash");
            // This definition's name matches the existing Title column, and the one after it
            // belongs to product variants; neither adds a column to Products.
            stub.add("metafielddefinitions", "name", "Title", "key", "t", "namespace", "custom", "owner_type", "PRODUCT", "type", java.util.Map.of("name", "string"));
            stub.add("metafielddefinitions", "name", "Size", "key", "size", "namespace", "custom", "owner_type", "PRODUCTVARIANT", "type", java.util.Map.of("name", "string"));
            SchemaBuilder builder = new SchemaBuilder();
            builder.setConnection(shop(stub, "REST-2023-07"));
            builder.tableName = "Products";
            builder.tableInfo = new TableInfo(null, null, "Products");
            builder.tableInfo.getColumns().add(new ColumnInfo("Title", java.sql.Types.VARCHAR, 255));
            builder.includeMetaFields = true;
            // Only the Care Guide definition adds a column, with its space turned into an
            // underscore, and the new column is flagged as a metafield with its namespace.
            builder.buildColumns();
            List<ColumnInfo> columns = builder.tableInfo.getColumns();
            assertEquals(List.of("Title", "Care_Guide"), columns.stream().map(ColumnInfo::getName).toList());
            assertEquals("true", columns.get(1).getAttribute("other:isMetaField"));
            assertEquals("custom", columns.get(1).getAttribute("other:namespace"));
            // Building columns also records an internal schema for the table under its lower-case
            // name.
            assertEquals("ProductsInternal.rsd", builder.getInternalSchemas().get("products"));
        }
    }

    /**
     * Builds a table whose columns are all filterable VARCHAR(255); only a column named Id is
     * marked as key.
     */
    private static TableInfo table(String name, String... columns) {
        TableInfo table = new TableInfo(null, null, name);
        for (String column : columns) {
            ColumnInfo info = new ColumnInfo(column, java.sql.Types.VARCHAR, 255);
            info.setAttribute("other:filterable", "true");
            info.setAttribute("key", String.valueOf(column.equals("Id")));
            table.getColumns().add(info);
        }
        return table;
    }

    /**
     * Runs REST query analysis on a fresh connection so the tests can read back the generated
     * query string and count flag.
     */
    private static CountQueryState restQuery(String sql, TableInfo table) throws ApiException {
        CountQueryState query = new CountQueryState(new GraphQLConnection("c"));
        query.setStatement(SqlParser.parse(sql).getStatement());
        query.setMetadata(table);
        query.setOperation(CrudOperation.SELECT);
        query.run();
        return query;
    }

    @Test
    void restUrlsFollowTablesFiltersAndCounts() throws ApiException {
        // The filters table is also filled in by the call, so the test reads it back after the
        // fulfillments call.
        Hashtable<String, QueryFilter> filters = new Hashtable<>();
        assertArrayEquals(new String[]{"products.json", "products/{id}.json"},
                EndpointPaths.getEndpointPaths(filters, "products", CrudOperation.SELECT, "", CountQueryState.OrderKind.NONE, false));
        // Fulfillments are read through the orders endpoints, and the call adds a fields filter
        // that limits each order to id, fulfillments and the timestamps, plus status=any.
        assertArrayEquals(new String[]{"orders.json", "orders/{id}.json"},
                EndpointPaths.getEndpointPaths(filters, "fulfillments", CrudOperation.SELECT, "", CountQueryState.OrderKind.NONE, false));
        assertEquals("id,fulfillments,created_at,updated_at", filters.get("fields").getValue());
        assertEquals("any", filters.get("status").getValue());
        // Inventory levels cannot be read without a filter and fail with code "505".
        ApiException e = assertThrows(ApiException.class, () -> EndpointPaths.getEndpointPaths(new Hashtable<>(), "inventorylevels", CrudOperation.SELECT, "", CountQueryState.OrderKind.NONE, false));
        assertEquals("505", e.getCode());
        Hashtable<String, QueryFilter> email = new Hashtable<>(java.util.Map.of("email", new QueryFilter("email", "a@b", FilterOperator.EQUAL, null)));
        // An email equality with the last argument true switches customers to the search endpoint.
        assertArrayEquals(new String[]{"customers/search.json", "customers/{id}.json"},
                EndpointPaths.getEndpointPaths(email, "customers", CrudOperation.SELECT, "", CountQueryState.OrderKind.NONE, true));
        // A DELETE on giftcards yields no endpoint paths, an empty array rather than an error.
        assertEquals(0, EndpointPaths.getEndpointPaths(new Hashtable<>(), "giftcards", CrudOperation.DELETE, "", CountQueryState.OrderKind.NONE, false).length);

        // Parameters appear in alphabetical order: limit, since_id, status. A plain select gets
        // the default limit of 250 and since_id=0 to start since-id paging.
        assertEquals("orders.json?limit=250&since_id=0&status=any", restQuery("SELECT * FROM Orders", table("Orders", "Id")).getQueryString());
        // COUNT(*) is served by the count endpoint, with no paging parameters.
        CountQueryState count = restQuery("SELECT COUNT(*) FROM Products", table("Products", "Id"));
        assertTrue(count.isCountOnly());
        assertEquals("products/count.json", count.getQueryString());
        // An Id IN list becomes a comma-separated ids parameter between the other parameters.
        assertTrue(restQuery("SELECT * FROM CustomerAddresses WHERE Id IN (1, 2)", table("CustomerAddresses", "Id")).getQueryString().contains("&ids=1,2&"));
        assertEquals("fulfillment_services.json?limit=250&scope=all&since_id=0", restQuery("SELECT * FROM FulfillmentServices", table("FulfillmentServices", "Id")).getQueryString());
        TableInfo orders = table("Orders", "Id");
        ColumnInfo created = new ColumnInfo("CreatedAt", java.sql.Types.TIMESTAMP, 0);
        created.setAttribute("other:filterable", "true");
        created.setAttribute("other:filterName", "created_at_min,created_at_max");
        orders.getColumns().add(created);
        // CreatedAt maps to a min/max filter pair: the exclusive > moves the lower bound one
        // second later, the inclusive <= keeps its value, and both timestamps are sent URL-encoded
        // with an offset.
        assertTrue(restQuery("SELECT * FROM Orders WHERE CreatedAt > '2024-01-01' AND CreatedAt <= '2024-02-01'", orders).getQueryString()
                .startsWith("orders.json?created_at_max=2024-02-01T00%3A00%3A00%2B00%3A00&created_at_min=2024-01-01T00%3A00%3A01%2B00%3A00&"));
    }

    @Test
    void countPushdownAndFilterPolicies() throws ApiException {
        // COUNT(*) can be pushed down completely, so analysis reports Full and marks the query
        // count-only.
        ShopifyCountQuery count = new ShopifyCountQuery();
        assertEquals(SupportLevel.Full, count.analyze(new GraphQLConnection("c"), SqlParser.parse("SELECT COUNT(*) FROM Products"), table("Products", "Id")));
        assertTrue(((CountQueryState) count.query).isCountOnly());
        ShopifyCountQuery column = new ShopifyCountQuery();
        // COUNT(Id) is only Partial and not count-only, because the host still has to count
        // non-null values.
        assertEquals(SupportLevel.Partial, column.analyze(new GraphQLConnection("c"), SqlParser.parse("SELECT COUNT(Id) FROM Products"), table("Products", "Id")));
        assertFalse(((CountQueryState) column.query).isCountOnly());

        // Policies come back per table and column: Orders Id allows IN lists of up to 250,
        // Metafields OwnerId is Ultimate with no limit, and Products Title has no restriction.
        RestrictionPolicy orders = (RestrictionPolicy) count.buildResourcePolicy(new TableName(null, null, "Orders"), "Id");
        assertEquals(List.of(RestrictionPolicy.PolicyLevel.RestrictedIn, 250), List.of(orders.getLevel(), orders.getLimit()));
        RestrictionPolicy owner = (RestrictionPolicy) count.buildResourcePolicy(new TableName(null, null, "Metafields"), "OwnerId");
        assertEquals(List.of(RestrictionPolicy.PolicyLevel.Ultimate, -1), List.of(owner.getLevel(), owner.getLimit()));
        RestrictionPolicy title = (RestrictionPolicy) count.buildResourcePolicy(new TableName(null, null, "Products"), "Title");
        assertEquals(List.of(RestrictionPolicy.PolicyLevel.None, -1), List.of(title.getLevel(), title.getLimit()));

        TableInfo metafields = table("Metafields", "Id", "OwnerId", "Value");
        metafields.getColumn("Value").setAttribute("other:filterable", "false");
        ShopifyCountQuery meta = new ShopifyCountQuery();
        // Value is marked not filterable, so Where is reported as unsupported and the query keeps
        // post-filters for the host to apply after the request.
        meta.analyze(new GraphQLConnection("c"), SqlParser.parse("SELECT * FROM Metafields WHERE OwnerId = '1' AND Value = 'x'"), metafields);
        assertTrue(meta.getUnsupported().contains(ClauseType.Where));
        assertFalse(((CountQueryState) meta.query).getPostFilters().isEmpty());
    }

    @Test
    void whatTheRequestCannotServeIsLeftToTheHost() throws Exception {
        TableInfo images = table("ProductImages", "Id", "ProductId");
        // COUNT(*) on ProductImages is only Partial, so the host counts the rows the request
        // returns.
        assertEquals(SupportLevel.Partial, new ShopifyCountQuery().analyze(new GraphQLConnection("c"), SqlParser.parse("SELECT COUNT(*) FROM ProductImages"), images));
        TableInfo products = table("Products", "Id", "Title", "Vendor");
        products.getColumn("Vendor").setAttribute("other:filterable", "false");
        ShopifyCountQuery vendor = new ShopifyCountQuery();
        assertEquals(SupportLevel.Partial, vendor.analyze(new GraphQLConnection("c"), SqlParser.parse("SELECT * FROM Products WHERE Vendor = 'Acme'"), products));
        assertEquals(List.of(ClauseType.Where), vendor.getUnsupported());

        GraphQLConnection conn = new GraphQLConnection("c");
        conn.getTables().put("Products", products);
        ExecutionContext cx = contextOf(conn);
        // An OR with IS NULL cannot be expressed in the request, so the restriction registry also
        // leaves Where to the host.
        cx.setAttribute("query", SqlParser.parse("SELECT * FROM Products WHERE Title = 'Cap 2' OR Title IS NULL"));
        ResourceRestrictionRegistry planner = new ResourceRestrictionRegistry();
        assertEquals(SupportLevel.Partial, planner.analyze(new QueryContext(cx)));
        assertEquals(List.of(ClauseType.Where), planner.getUnsupported());

        try (ShopifyStub stub = new ShopifyStub()) {
            for (int id = 1; id <= 3; id++)
                stub.add("images", "id", id, "product_id", id / 2);
            GraphQLConnection shop = shop(stub, "REST-2023-07");
            shop.getTables().put("ProductImages", images);
            // The rows are the matching images rather than a count row, since the count on this
            // table is left to the host.
            assertEquals(List.of("2", "3"), readTable(shop, "SELECT COUNT(*) FROM ProductImages WHERE ProductId = '1'", null).getRows().stream().map(r -> r.get("id")).toList());
        }
    }

    /**
     * One repeat-element list covers the products, images and orders roots, so the same helper can
     * read each of those tables; next carries a page link from an earlier read, or null for the
     * first page.
     */
    private static ExecutionContext readTable(GraphQLConnection conn, String sql, String next) throws ApiException {
        ExecutionContext cx = contextOf(conn);
        cx.setAttribute("query", SqlParser.parse(sql));
        cx.setAttribute("pageprovider", new PageProvider());
        cx.getParameters().set("repeatelementxpath", "/json/products,/json/images,/json/orders");
        cx.getParameters().set("rows@next", next);
        new ShopifyTableSource().execute(cx);
        return cx;
    }

    @Test
    void restTableReadPagesBySinceIdCountsAndAddsMetafields() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            for (int id = 1; id <= 3; id++)
                stub.add("products", "id", id, "title", "P" + id);
            stub.add("metafields", "id", 7, "product_id", 1, "namespace", "custom", "key", "care", "value", "Wash", "type", "single_line_text_field");
            GraphQLConnection conn = shop(stub, "REST-2023-07");
            // Pagesize 2 sets limit=2, so three products take two pages.
            conn.put("Pagesize", "2");
            TableInfo products = table("Products", "Id", "Title", "PublishedStatus");
            products.getColumns().forEach(c -> c.setAttribute("other:internalName", c.getName().toLowerCase()));
            products.getColumn("PublishedStatus").setAttribute("other:filterName", "published_status");
            products.getColumn("PublishedStatus").setAttribute("values", "published,unpublished,any");
            conn.getTables().put("Products", products);

            ExecutionContext first = readTable(conn, "SELECT Id, Title FROM Products", null);
            assertEquals("GET /admin/api/2023-07/products.json?limit=2&since_id=0", stub.requests.get(0));
            assertEquals(List.of("P1", "P2"), first.getRows().stream().map(r -> r.get("Title")).toList());
            // The next page is a full URL with since_id set to the last id read, 2.
            String next = ((PageProvider) first.getObject("pageprovider")).getNextPage();
            assertTrue(next.endsWith("/admin/api/2023-07/products.json?limit=2&since_id=2"));
            ExecutionContext second = readTable(conn, "SELECT Id, Title FROM Products", next);
            assertEquals(List.of("3"), second.getRows().stream().map(r -> r.get("Id")).toList());
            // The last page leaves no next page, which ends the paging.
            assertNull(((PageProvider) second.getObject("pageprovider")).getNextPage());

            // The count request is the third one made by this stub, after the two paging requests.
            assertEquals("3", readTable(conn, "SELECT COUNT(*) FROM Products", null).getRows().get(0).get("count"));
            assertTrue(stub.requests.get(2).endsWith("/products/count.json"));
            // PublishedStatus accepts only the values listed in its values attribute, and anything
            // else is rejected before any request is sent.
            ApiException e = assertThrows(ApiException.class, () -> readTable(conn, "SELECT * FROM Products WHERE PublishedStatus = 'bad'", null));
            assertTrue(e.getMessage().startsWith("The data table Products expects one of the following as a value for the attribute PublishedStatus."));

            // With custom fields on and the table dynamic, the read also fetches each product's
            // metafields and reports an extra schema row for each metafield key.
            conn.put("IncludeCustomFields", "true");
            products.setAttribute("other:dynamicTable", "true");
            List<DataRecord> rows = readTable(conn, "SELECT Id, Title FROM Products", null).getRows();
            assertTrue(stub.requests.get(stub.requests.size() - 2).endsWith("/products/1/metafields.json"));
            // Schema rows are told apart by the @isschema marker; the metafield key care comes
            // after the declared columns.
            assertEquals(List.of("Id", "Title", "PublishedStatus", "care"), rows.stream().filter(r -> r.get("@isschema") != null).map(r -> r.get("ColumnName")).toList());
            assertEquals("Wash", rows.stream().filter(r -> "1".equals(r.get("id"))).findFirst().orElseThrow().get("care"));

            stub.add("orders", "id", 1, "line_items", List.of(Map.of("id", 10)));
            // Order 2 has no line items, so it adds no row to OrdersItems.
            stub.add("orders", "id", 2);
            stub.add("draft_orders", "id", 3, "line_items", List.of(Map.of("id", 30)));
            TableInfo items = table("OrdersItems", "OrderId", "ItemId", "Type");
            items.getColumn("OrderId").setAttribute("other:internalName", "id");
            items.getColumn("ItemId").setAttribute("other:internalName", "line_items/id");
            conn.getTables().put("OrdersItems", items);
            // Type = 'DraftOrder' moves the read to draft_orders, which is why item 30 appears
            // here and item 10 in the default read below.
            assertEquals(List.of("30"), readTable(conn, "SELECT * FROM OrdersItems WHERE Type = 'DraftOrder'", null).getRows().stream().map(r -> r.get("itemid")).toList());
            assertEquals(List.of("10"), readTable(conn, "SELECT * FROM OrdersItems", null).getRows().stream().map(r -> r.get("itemid")).toList());
        }
    }

    /**
     * Builds a GraphQL query for the SQL, with pageToken passed through rows@next as the page
     * cursor.
     */
    private static ShopifyBulkQuery bulkQuery(GraphQLConnection conn, String sql, String pageToken) throws ApiException {
        ExecutionContext cx = contextOf(conn);
        cx.setAttribute("query", SqlParser.parse(sql));
        cx.getParameters().set("rows@next", pageToken);
        ShopifyBulkQuery query = new ShopifyBulkQuery(new QueryContext(cx));
        query.build();
        return query;
    }

    @Test
    void bulkQueryPagesSortsAndSizesPagesByFieldCosts() throws ApiException {
        GraphQLConnection conn = new GraphQLConnection("c");
        TableInfo products = table("Products", "Id", "Title");
        products.setAttribute("other:fieldCosts", "id=1,title=2");
        products.getColumn("Title").setAttribute("other:orderBy", "TITLE");
        products.getColumn("Title").setAttribute("other:orderByArgumentType", "ProductSortKeys");
        conn.getTables().put("Products", products);
        conn.getTables().put("Articles", table("Articles", "Id"));

        // With false the query has no aliases and no cursor or pageInfo; LIMIT 10 becomes first
        // and the page token becomes the after variable.
        assertEquals("{\"variables\":{\"after\":\"abc\",\"first\":10},\"query\":\"query ($after: String, $first: Int) "
                + "{ products(after: $after, first: $first) { edges { node { id title } } } }\"}",
                bulkQuery(conn, "SELECT Id, Title FROM Products LIMIT 10", "abc").toGraphQL(false));
        conn.put("MaxPointsPerCall", "1000");
        // ORDER BY Title DESC maps to the column's orderBy key and reverse=true, with the argument
        // type taken from orderByArgumentType; without LIMIT, first is 250.
        ShopifyBulkQuery sorted = bulkQuery(conn, "SELECT * FROM Products ORDER BY Title DESC", null);
        assertEquals("{\"variables\":{\"sortKey\":\"TITLE\",\"reverse\":true,\"first\":250},\"query\":\"query ($sortKey: ProductSortKeys, "
                + "$reverse: Boolean, $first: Int) { products(sortKey: $sortKey, reverse: $reverse, first: $first) "
                + "{ edges { node { Id:id Title:title } cursor } pageInfo { hasNextPage } } }\"}", sorted.toGraphQL(true));
        // The cursor and hasNextPage paths are mapped to numbered names that the loader reads to
        // continue paging.
        assertEquals("nextPageToken_1", sorted.responseMappings.get("/json/data/products/edges/cursor"));
        assertEquals("continuePagination_1", sorted.responseMappings.get("/json/data/products/pageInfo/hasNextPage"));
        // With costs id=1 and title=2 and a budget of 50, the expected page size is 16.
        assertEquals(16, sorted.computeLimit(50));
        assertEquals(java.util.Map.of("id", "1", "title", "2"), ShopifyBulkQuery.parseFieldCosts(products));
        products.setAttribute("other:fieldCosts", "id=0");
        // Changing the cost attribute takes effect on the next computeLimit call, so costs are
        // read each time rather than held from build.
        assertEquals(1, sorted.computeLimit(50));
        // Articles has no fieldCosts attribute here and gets the full 250.
        assertEquals(250, bulkQuery(conn, "SELECT Id FROM Articles", null).computeLimit(50));
        // A table without fieldCosts makes parseFieldCosts throw MetadataException.
        assertThrows(MetadataException.class, () -> ShopifyBulkQuery.parseFieldCosts(table("T")));
    }

    @Test
    void graphQlRestrictionsByTableAndColumnAndFetchedRows() throws ApiException {
        ResourceRestrictionRegistry registry = new ResourceRestrictionRegistry();
        RestrictionPolicy orders = (RestrictionPolicy) registry.lookupRestriction(new TableName(null, null, "Orders"), "Id");
        RestrictionPolicy products = (RestrictionPolicy) registry.lookupRestriction(new TableName(null, null, "Products"), "Id");
        RestrictionPolicy lineItems = (RestrictionPolicy) registry.lookupRestriction(new TableName(null, null, "AppSubscriptionLineItems"), "AppInstallationId");
        // GraphQL IN lists are capped per table: 75 for Orders Id and 250 for Products Id, while
        // AppSubscriptionLineItems by AppInstallationId allows exactly one value.
        assertEquals(List.of(RestrictionPolicy.PolicyLevel.RestrictedIn, 75, RestrictionPolicy.PolicyLevel.RestrictedIn, 250, RestrictionPolicy.PolicyLevel.Ultimate, 1),
                List.of(orders.getLevel(), orders.getLimit(), products.getLevel(), products.getLimit(), lineItems.getLevel(), lineItems.getLimit()));
        assertEquals(RestrictionPolicy.PolicyLevel.None, ((RestrictionPolicy) registry.lookupRestriction(new TableName(null, null, "Products"), "Title")).getLevel());

        GraphQLConnection conn = new GraphQLConnection("c");
        conn.getTables().put("Products", table("Products", "Id", "Title"));
        ExecutionContext cx = contextOf(conn);
        cx.setAttribute("query", SqlParser.parse("SELECT Id FROM Products"));
        // createQuery hands back the ShopifyBulkQuery that the registry then measures: fetched
        // rows count against the plan.
        ShopifyBulkQuery query = (ShopifyBulkQuery) registry.createQuery(new QueryContext(cx));
        query.addFetched(9);
        // Nine fetched rows against a plan of 10 is not restricted, and reaching 10 turns the
        // restriction on.
        assertFalse(registry.isRestricted(new TablePlan(new Decimal(10, 0))));
        query.addFetched(1);
        assertTrue(registry.isRestricted(new TablePlan(new Decimal(10, 0))));
    }

    /**
     * Each call uses a new context and page provider but takes the caller's state store, so bulk
     * runs can resume across calls; BulkPageSize 2 splits three products into two pages.
     */
    private static ExecutionContext loadPage(GraphQLConnection conn, StateStore state) throws ApiException {
        ExecutionContext cx = contextOf(conn);
        cx.setAttribute("query", SqlParser.parse("SELECT Id, Title FROM Products"));
        cx.setAttribute("pageprovider", new PageProvider());
        cx.setAttribute("statestore", state);
        cx.getParameters().set("BulkPageSize", "2");
        new BulkPageLoader().execute(cx);
        return cx;
    }

    @Test
    void bulkPagesResumeTheStoredRunAndQueriesWaitForCostPoints() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            for (int id = 1; id <= 3; id++)
                stub.add("products", "id", id, "title", "P" + id);
            GraphQLConnection conn = shop(stub, "GraphQL-2023-07");
            TableInfo products = table("Products", "Id", "Title");
            products.setAttribute("other:fieldCosts", "id=10,title=10");
            conn.getTables().put("Products", products);

            ExecutionContext standard = loadPage(conn, new StateStore());
            assertEquals(List.of("P1", "P2"), standard.getRows().stream().map(r -> r.get("Title")).toList());
            // In standard mode the next page token is the plain string "2", and after one query
            // the stored throttle status shows 997 points available.
            assertEquals("2", ((PageProvider) standard.getObject("pageprovider")).getNextPage());
            assertEquals(997, ((ThrottleStatus) conn.getStore().get("QueryCostAndThrottleStatus")).currentlyAvailable);

            // The same state store is handed to both bulk calls, so the second call resumes the
            // stored bulk run, and the stub counts one run for two pages.
            conn.put("UseBulkApi", "true");
            StateStore state = new StateStore();
            ExecutionContext first = loadPage(conn, state);
            // Bulk results come back with gid-form ids rather than the plain numbers.
            assertEquals(List.of("gid://shopify/Product/1", "gid://shopify/Product/2"), first.getRows().stream().map(r -> r.get("Id")).toList());
            assertNotNull(((PageProvider) first.getObject("pageprovider")).getNextPage());
            ExecutionContext second = loadPage(conn, state);
            assertEquals(List.of("P3"), second.getRows().stream().map(r -> r.get("Title")).toList());
            assertNull(((PageProvider) second.getObject("pageprovider")).getNextPage());
            assertEquals(1, stub.bulkRuns.size());
            // The bulk body carries the inner query escaped inside bulkOperationRunQuery, with the
            // page size as first: 2.
            assertTrue(stub.bodies.stream().anyMatch(b -> b.contains("bulkOperationRunQuery(query: \\\"query { products(first: 2)")));
        }

        StateStore state = new StateStore();
        // With 20 points available the call must wait before returning; the test accepts any wait
        // of at least 590 ms.
        state.put("QueryCostAndThrottleStatus", new ThrottleStatus(1000, 20, 50.0, -1));
        long start = System.currentTimeMillis();
        BulkPageLoader.throttleQueryCost(new GraphQLConnection("c"), state);
        assertTrue(System.currentTimeMillis() - start >= 590);
        // With 4500 ms passed since the stored timestamp and 0 points available, the call returns
        // at once and the status is raised to 200.
        ThrottleStatus restored = new ThrottleStatus(1000, 0, 50.0, System.currentTimeMillis() - 4500);
        state.put("QueryCostAndThrottleStatus", restored);
        start = System.currentTimeMillis();
        BulkPageLoader.throttleQueryCost(new GraphQLConnection("c"), state);
        assertTrue(System.currentTimeMillis() - start < 300);
        assertEquals(200, restored.currentlyAvailable);
    }

    @Test
    void searchAndSortReachTheShopUnderTheDefaultSchema() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            for (String title : List.of("Hat", "Cap", "Hat"))
                stub.add("products", "id", stub.records("products").size() + 1, "title", title);
            GraphQLConnection conn = shop(stub, null);
            TableInfo products = table("Products", "Id", "Title");
            products.setAttribute("other:fieldCosts", "id=1,title=1");
            products.getColumn("Title").setAttribute("other:orderBy", "TITLE");
            products.getColumn("Title").setAttribute("other:orderByArgumentType", "ProductSortKeys");
            conn.getTables().put("Products", products);
            ExecutionContext cx = contextOf(conn);
            cx.setAttribute("query", SqlParser.parse("SELECT Id, Title FROM Products WHERE Title = 'Hat' ORDER BY Title DESC"));
            new BulkPageLoader().execute(cx);
            // The equality on Title and the descending sort are both sent to the shop, which
            // returns only the two Hat products, 3 before 1.
            assertEquals(List.of("gid://shopify/Product/3", "gid://shopify/Product/1"), cx.getRows().stream().map(r -> r.get("Id")).toList());
            assertTrue(stub.requests.get(0).endsWith("/graphql.json"));
        }
    }

    @Test
    void schemasRegisterByFamilyAndTheConnectionPicksOne() throws ApiException {
        // Keys are lower-case family-version names; both REST versions share one settings object,
        // while each GraphQL version has its own.
        ShopifySchemaConfig config = new ShopifySchemaConfig();
        Map<String, SchemaSettings> schemas = config.getSchemas();
        assertEquals(List.of("rest-2023-04", "rest-2023-07", "graphql-2023-04", "graphql-2023-07"), List.copyOf(schemas.keySet()));
        assertSame(schemas.get("rest-2023-04"), schemas.get("rest-2023-07"));
        assertNotSame(schemas.get("graphql-2023-04"), schemas.get("graphql-2023-07"));
        GraphQLConnection conn = new GraphQLConnection("c");
        conn.put("Schema", "REST-2023-07");
        assertSame(schemas.get("rest-2023-07"), config.getSettings(conn));
        // The REST schema's query evaluation is ShopifyCountQuery, so the GraphQL QueryBuilder
        // refuses it with a message naming the schema.
        assertEquals(ShopifyCountQuery.class, config.getSettings(conn).get(SchemaSetting.QueryEvaluation));
        assertEquals("The schema REST-2023-07 does not query GraphQL.",
                assertThrows(ApiException.class, () -> new QueryBuilder(new QueryContext(contextOf(conn))).build()).getMessage());
        conn.put("Schema", "GraphQL-2022-01");
        // A version that is not registered makes getSettings throw.
        assertThrows(ApiException.class, () -> config.getSettings(conn));
    }

    /**
     * Returns the first search term built from the WHERE clause, or null when the condition
     * produced no term.
     */
    private static String search(TableInfo table, String where) throws ApiException {
        SearchQueryBuilder builder = new SearchQueryBuilder(table, new TableSchema(table.getColumns()));
        builder.addCondition(SqlParser.parse("SELECT * FROM " + table.getName() + " WHERE " + where).getStatement().getWhere(), false);
        List<?> items = builder.getItems();
        return items.isEmpty() ? null : ((FilterBuilder.Parameter) items.get(0)).value;
    }

    @Test
    void searchQueriesExpressWhatTheSyntaxCan() throws ApiException {
        TableInfo products = table("Products", "Id", "Title", "Status");
        // AND terms are wrapped in parentheses, <> becomes a minus prefix, and values are
        // single-quoted.
        assertEquals("(title:'A' AND -status:'draft')", search(products, "Title = 'A' AND Status <> 'draft'"));
        assertEquals("-title:'A'", search(products, "NOT Title = 'A'"));
        // NOT is pushed inward: AND becomes OR and each comparison is flipped, so <> turns into a
        // plain match.
        assertEquals("(-title:'A' OR status:'draft')", search(products, "NOT (Title = 'A' AND Status <> 'draft')"));
        assertEquals("(-title:'A' AND -title:'B')", search(products, "NOT (Title = 'A' OR Title = 'B')"));
        // A literal on the left side is swapped to column-first.
        assertEquals("title:'Hat'", search(products, "'Hat' = Title"));
        // Vendor is not a column of this table, so no term is produced.
        assertNull(search(products, "Vendor = 'Acme'"));
        // IS NULL has no search form, so the whole OR yields no term.
        assertNull(search(products, "Title = 'A' OR Status IS NULL"));
        // gid ids are reduced to their numeric part, alone or in an IN list, and IN becomes a
        // parenthesised list.
        assertEquals("id:'5'", search(products, "Id = 'gid://shopify/Product/5'"));
        assertEquals("id:('5','6')", search(products, "Id IN ('gid://shopify/Product/5', '6')"));

        TableInfo companies = new TableInfo(null, null, "Companies");
        ColumnInfo updated = new ColumnInfo("UpdatedAt", java.sql.Types.TIMESTAMP, 0);
        updated.setAttribute("other:filterName", "updated_at");
        companies.getColumns().add(updated);
        // A <= on a timestamp becomes < the following midnight, using the column's filterName and
        // a +0000 offset.
        assertEquals("updated_at:<'2024-01-02T00:00:00+0000'", search(companies, "UpdatedAt <= '2024-01-01'"));
    }

    @Test
    void relationsTieChildTablesToParentsAndAbandonmentsToTheirCheckouts() throws Exception {
        GraphQLConnection conn = new GraphQLConnection("c");
        conn.put("Schema", "GraphQL-2023-07");
        RelatedResourceQuery relations = new RelatedResourceQuery(conn, new khb());
        List<c> images = relations.c("ProductImages", "i");
        assertEquals(List.of("ProductId", "Products", "Id"), List.of(images.get(0).column, images.get(0).table, images.get(0).refColumn));
        assertEquals(1, images.size());

        // Metafields fails until the parsed statement with an OwnerResource condition is passed
        // in; after that its entry points at Products.
        assertEquals("Column OwnerResource is required", assertThrows(ApiException.class, () -> relations.c("Metafields", "m")).getMessage());
        relations.b(new qjb(SqlParser.parse("SELECT * FROM Metafields m WHERE m.OwnerResource = 'product'").getStatement()));
        assertEquals("Products", relations.c("Metafields", "m").get(0).table);

        TableInfo checkouts = table("AbandonedCheckouts", "Id");
        checkouts.setAttribute("other:repeatElementXPath", "/json/checkouts");
        // The engine is given a REST AbandonedCheckouts table so checkout ids can be read while
        // the Abandonment entry is built.
        QueryEngine engine = new QueryEngine();
        engine.define("REST", checkouts);
        QueryRunner.setEngine(engine);
        try (ShopifyStub stub = new ShopifyStub()) {
            RelatedResourceQuery abandonments = new RelatedResourceQuery(shop(stub, "GraphQL-2023-07"), new khb());
            // Before any checkouts exist the IN list is empty; once two are added, their ids
            // appear in gid form.
            assertEquals(" WHERE AbandonedCheckoutPayloadId IN ()", abandonments.c("Abandonment", "a").get(0).whereTail);
            stub.add("checkouts", "id", 5);
            stub.add("checkouts", "id", 6);
            assertEquals(" WHERE AbandonedCheckoutPayloadId IN ('gid://shopify/AbandonedCheckout/5', 'gid://shopify/AbandonedCheckout/6')",
                    abandonments.c("Abandonment", "a").get(0).whereTail);
            // The checkouts read is a standard REST page request with limit 250 and since_id 0.
            assertEquals("GET /admin/api/2023-07/checkouts.json?limit=250&since_id=0", stub.requests.get(1));
        } finally {
            QueryRunner.setEngine(null);
        }

        relations.a(SqlParser.parse("SELECT Title FROM Products WHERE Id = '5'").getStatement().getSelect(), "Products", "p", "Products", null);
        // Selecting Title with an Id condition gives an empty whereTail for Products, while
        // selecting Id with a Title condition keeps that condition.
        assertEquals("", relations.c("Products", "p").get(0).whereTail);
        relations.a(SqlParser.parse("SELECT Id FROM Products WHERE Title = 'Hat'").getStatement().getSelect(), "Products", "p", "Products", null);
        assertEquals(" WHERE Title = 'Hat'", relations.c("Products", "p").get(0).whereTail);

        conn.put("UseBulkApi", "true");
        // With UseBulkApi on, ProductImages gets no entries.
        assertTrue(relations.c("ProductImages", "i").isEmpty());
    }

    @Test
    void fulfillmentEventsAreReadForEachFulfillmentTheEngineFinds() throws Exception {
        // Three definitions are registered: REST Fulfillments read through orders, REST
        // FulfillmentEvents, and a GraphQL FulfillmentEvents that finds fulfillments per order by
        // relative paths.
        QueryEngine engine = new QueryEngine();
        TableInfo fulfillments = table("Fulfillments", "Id", "OrderId");
        fulfillments.getColumn("OrderId").setAttribute("other:filterName", "ids");
        fulfillments.getColumn("OrderId").setAttribute("other:internalName", "order_id");
        fulfillments.setAttribute("other:repeatElementXPath", "/json/orders/fulfillments");
        engine.define("REST", fulfillments);
        TableInfo events = table("FulfillmentEvents", "Id", "FulfillmentId", "OrderId");
        events.getColumn("OrderId").setAttribute("other:filterName", "order_id");
        events.setAttribute("other:repeatElementXPath", "/json/events");
        engine.define("REST", events);
        TableInfo byOrder = table("FulfillmentEvents", "FulfillmentId", "OrderId");
        byOrder.setAttribute("other:queryXPath", "/orders/edges/node/fulfillments");
        byOrder.setAttribute("other:fieldCosts", "id=1");
        byOrder.getColumn("FulfillmentId").setAttribute("other:relativePath", "id");
        byOrder.getColumn("OrderId").setAttribute("other:relativePath", "order/id");
        engine.define("GraphQL", byOrder);
        QueryRunner.setEngine(engine);
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("orders", "id", 7, "fulfillments", List.of(Map.of("id", 70, "order_id", 7), Map.of("id", 71, "order_id", 7)));
            stub.add("orders", "id", 8);
            for (int[] event : new int[][]{{700, 70}, {710, 71}, {711, 71}})
                stub.add("events", "id", event[0], "fulfillment_id", event[1], "order_id", 7);
            GraphQLConnection shop = shop(stub, "REST-2023-07");
            String fulfillment = "GET /admin/api/2023-07/orders/7/fulfillments/";
            // Equality, IN and no WHERE at all must each give the same three events; only how the
            // fulfillments are found differs.
            for (String where : List.of(" WHERE OrderId = '7'", " WHERE OrderId IN ('7')", "")) {
                stub.requests.clear();
                DataRecord[] rows = QueryRunner.queryRows("SELECT * FROM FulfillmentEvents" + where, shop);
                assertEquals(List.of("700", "710", "711"), java.util.Arrays.stream(rows).map(r -> r.get("Id")).toList());
                // The IN form finds fulfillments through the REST orders endpoint with ids=7, and
                // the other two forms use one GraphQL post; events then need one request per
                // fulfillment.
                assertEquals(where.contains("IN") ? "GET /admin/api/2023-07/orders.json?fields=id,fulfillments,created_at,updated_at&ids=7&limit=250&since_id=0&status=any"
                        : "POST /admin/api/2023-07/graphql.json", stub.requests.get(0));
                assertEquals(List.of(fulfillment + "70/events.json?limit=250&since_id=0", fulfillment + "71/events.json?limit=250&since_id=0"), stub.requests.subList(1, 3));
            }
            // NoRecordsFulfillmentEvents: the read ends without rows
            stub.requests.clear();
            // Order 8 has no fulfillments, so only the lookup request is made and no events
            // request follows.
            assertEquals(0, QueryRunner.queryRows("SELECT * FROM FulfillmentEvents WHERE OrderId IN ('8')", shop).length);
            assertEquals(1, stub.requests.size());
        } finally {
            QueryRunner.setEngine(null);
        }
    }

    @Test
    void columnFilterSelectsFromColumnInfoOrTheCursorsOperation() throws ApiException {
        ResultNode request = new ResultNode();
        // With restrictcolumns on, columninfo lists entries joined by "@"; the select of title
        // matches Name's entry, so the selected map has name → title.
        request.set("odata:restrictcolumns", "true");
        request.set("priv:columninfo", "Id@Id@int,Title@Name@string");
        request.set("odata:select", "title");
        Cursor cursor = new Cursor(List.of(request));
        cursor.next(0);
        ColumnFilter filter = new ColumnFilter() { };
        filter.prepare(cursor);
        assertEquals(Map.of("name", "title"), filter.selectedColumns);
        // Only Name matches; Id is not in the selection.
        assertEquals(List.of(true, false), List.of(filter.matches("Name", "Name"), filter.matches("Id", "Id")));
        // A value that is not a boolean is formatted as "false" for Boolean columns.
        assertEquals("false", ColumnFilter.formatValue("x", "Boolean"));

        QueryOperation operation = new QueryOperation();
        operation.columns.add(new OperationColumn("Id", null, "int"));
        operation.selectItems.add(new OperationColumn("*", null, null));
        // Clearing columninfo and select makes the filter use the operation on the cursor's stack
        // instead.
        request.set("priv:columninfo", "");
        request.set("odata:select", "");
        cursor.state.operationStack.push(new OperationFrame(operation));
        filter = new ColumnFilter() { };
        filter.prepare(cursor);
        // Column names are looked up without regard to case, giving the operation's own spelling;
        // select * lets even an unknown column match.
        assertEquals("Id", filter.getColumnName("id"));
        assertTrue(filter.matches("Other", "Other"));
    }
}
