/*
 * Exercises the connector's write operations against an in-process stub shop. Each test builds an
 * ExecutionContext through shop(), runs one operation class, and checks both the rows the context
 * collects and the records, request lines or bodies the stub captured. Procedure tests first
 * register a ProcedureInfo built with parameter() on the connection. Table tests register
 * TableInfo and ColumnInfo metadata with table() and column(), then send SQL through write(). The
 * stub and the connection live for a whole test, so later steps depend on records, ids and temp
 * tables left by earlier ones.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ShopWriteTest {

    /**
     * The schema string picks the API flavour: the REST tests pass a REST-prefixed value and the
     * mutation tests a GraphQL-prefixed one. The shopurl parameter is built from the connection
     * itself, so it is set only after every connection property is in place.
     */
    private static ExecutionContext shop(ShopifyStub stub, String schema) {
        GraphQLConnection conn = new GraphQLConnection("shop");
        conn.put("ShopUrl", stub.url());
        conn.put("Schema", schema);
        conn.put("AuthScheme", "AccessToken");
        conn.put("AccessToken", stub.token);
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", conn);
        cx.getParameters().set("shopurl", ShopifyApiHelper.buildApiUrl(conn, true));
        return cx;
    }

    @Test
    void draftOrderInvoiceAndCustomerInviteArePosted() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            // stub.add takes a collection name followed by alternating field/value pairs; this
            // seeds the draft order that the first send targets.
            stub.add("draft_orders", "id", 42);
            stub.add("customers", "id", 7);
            ExecutionContext cx = shop(stub, "REST-2024-01");
            cx.getParameters().set("id", "42");
            // bcc goes in as one comma-separated string, and the assertion below expects it to
            // arrive as a two-element list.
            cx.getParameters().set("bcc", "a@x,b@y");
            cx.getParameters().set("subject", "Hi");
            new DraftOrderSender().execute(cx);
            assertEquals(1, cx.getRows().size());
            assertEquals("OK", cx.getRows().get(0).get("Success"));
            // The expected invoice record holds draft_order_id as the long 42, parsed from the
            // string "42", and id 1 as the first record in that collection.
            assertEquals(Map.of("bcc", List.of("a@x", "b@y"), "subject", "Hi", "draft_order_id", 42L, "id", 1L),
                    stub.records("draft_order_invoices").get(0));

            // This is a new context on the same stub. Setting operationname to SendInvite makes
            // the same DraftOrderSender write a customer invite for customer 7, seeded above.
            ExecutionContext invite = shop(stub, "REST-2024-01");
            invite.getParameters().set("id", "7");
            invite.getParameters().set("operationname", "SendInvite");
            new DraftOrderSender().execute(invite);
            assertEquals(7L, stub.records("customer_invites").get(0).get("customer_id"));

            // invite is changed in place, so the lambda sees id 8. No customer 8 was seeded, so
            // the expected code is 404.
            invite.getParameters().set("id", "8");
            assertEquals("404", assertThrows(ApiException.class, () -> new DraftOrderSender().execute(invite)).getCode());
            // An empty id gives code 500 with a required-column message rather than a 404.
            invite.getParameters().set("id", "");
            ApiException e = assertThrows(ApiException.class, () -> new DraftOrderSender().execute(invite));
            assertEquals(List.of("500", "Column Id is required"), List.of(e.getCode(), e.getMessage()));
        }
    }

    @Test
    void productListingIsPublished() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("products", "id", 5, "title", "Hat");
            ExecutionContext cx = shop(stub, "REST-2024-01");
            cx.getParameters().set("productid", "5");
            // Product 5 exists, so the call adds one OK row and the stub's record is expected to
            // gain listed = true.
            new ProductListingUpdater().execute(cx);
            assertEquals("OK", cx.getRows().get(0).get("Success"));
            assertEquals(1, cx.getRows().size());
            assertEquals(true, stub.records("products").get(0).get("listed"));
            // Product 6 was never seeded, so the same updater is expected to fail with code 404.
            cx.getParameters().set("productid", "6");
            assertEquals("404", assertThrows(ApiException.class, () -> new ProductListingUpdater().execute(cx)).getCode());
        }
    }

    /**
     * The type is passed both as the first and the eighth constructor argument. attributes holds
     * alternating key/value strings; it is wrapped in an ArrayList so the list is mutable, which
     * List.of alone is not.
     */
    private static ParameterInfo parameter(String name, int direction, int type, String... attributes) {
        return new ParameterInfo(type, "", null, null, "", name, direction, type, 0, 0, 0, true, true, null, null, new ArrayList<>(List.of(attributes)));
    }

    @Test
    void refundIsCalculatedFromProcedureParameters() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            // The seeded order has 5.00 shipping and one line item priced 199.00 with quantity 1;
            // these are the inputs to the expected refund figures.
            stub.add("orders", "id", 450789469, "shipping", "5.00", "line_items", List.of(Map.of("id", 466157049, "price", "199.00", "quantity", 1)));
            ExecutionContext cx = shop(stub, "REST-2024-01");
            ProcedureInfo procedure = new ProcedureInfo("CalculateRefund");
            // Direction 1 marks the three inputs. Currency uses direction 6 and is checked to come
            // back null.
            procedure.getParameters().add(parameter("OrderId", 1, Types.VARCHAR));
            // internalName maps a parameter onto a request path; here the FullShipping flag lands
            // under shipping/full_refund.
            procedure.getParameters().add(parameter("FullShipping", 1, Types.BOOLEAN, "other:internalName", "shipping/full_refund"));
            procedure.getParameters().add(parameter("Items", 1, Types.JAVA_OBJECT, "other:internalName", "refund_line_items"));
            procedure.getParameters().add(parameter("Currency", 6, Types.VARCHAR, "other:internalName", "currency"));
            ((BaseConnection) cx.getObject("connection")).getProcedures().put("CalculateRefund", procedure);
            // The query attribute names the procedure, and the procedure was registered under the
            // same name on the connection just above.
            cx.setAttribute("query", new ParsedQuery("EXEC CalculateRefund", null));
            cx.getParameters().set("OrderId", "450789469");
            cx.getParameters().set("FullShipping", "true");
            // Items is passed as a JSON array string naming the line item and quantity to refund.
            cx.getParameters().set("Items", "[{\"line_item_id\":466157049,\"quantity\":1}]");
            new RefundCalculator().execute(cx);
            assertEquals(1, cx.getRows().size());
            DataRecord row = cx.getRows().get(0);
            // Worked numbers: 199.00 for the line subtotal plus 5.00 for full shipping gives the
            // 204.00 suggested_refund. Nested response fields come back as dot-joined column
            // names.
            assertEquals(List.of("suggested_refund", "204.00", "5.00", "199.00"),
                    List.of(row.get("transactions.kind"), row.get("transactions.amount"), row.get("shipping.amount"), row.get("refund_line_items.subtotal")));
            assertNull(row.get("currency"));
        }
    }

    @Test
    void fulfillmentRequestActionsMoveTheRequestStatus() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("fulfillment_orders", "id", 1);
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            // The Id is a global id string, and the first row echoes it back as
            // FulfillmentOrderID.
            cx.getParameters().set("Id", "gid://shopify/FulfillmentOrder/1");
            cx.getParameters().set("Message", "pls");
            // The four actions share one context and one stub order, so each appends one row.
            // Their order matters: each status is the one the next action starts from.
            for (String action : List.of("SendFulfillmentRequest", "AcceptFulfillmentRequest", "SendCancellationRequest", "AcceptCancellationRequest"))
                new FulfillmentMutation(action).execute(cx);
            assertEquals(List.of("SUBMITTED", "ACCEPTED", "CANCELLATION_REQUESTED", "CANCELLATION_ACCEPTED"),
                    cx.getRows().stream().map(r -> r.get("RequestStatus")).toList());
            assertEquals("gid://shopify/FulfillmentOrder/1", cx.getRows().get(0).get("FulfillmentOrderID"));
            // After the loop the request status is CANCELLATION_ACCEPTED, so a reject, which needs
            // SUBMITTED, fails with this message.
            ApiException e = assertThrows(ApiException.class, () -> new FulfillmentMutation("RejectFulfillmentRequest").execute(cx));
            assertEquals("The fulfillment order's request status is not SUBMITTED", e.getMessage());
        }
    }

    @Test
    void fulfillmentOrdersMergeByOrderAndLineItem() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            // The line_items maps are HashMap copies rather than immutable Map.of values, because
            // the merge expected below changes their contents.
            stub.add("fulfillment_orders", "id", 1, "line_items", new HashMap<>(Map.of("gid://shopify/FulfillmentOrderLineItem/11", 5)));
            stub.add("fulfillment_orders", "id", 2, "line_items", new HashMap<>(Map.of("gid://shopify/FulfillmentOrderLineItem/21", 1)));
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            // Each triple is order, line item and quantity. The two intents for item 11 (2 and 3)
            // are expected to combine into one line of quantity 5, as the body check below shows.
            for (String[] intent : new String[][]{{"1", "11", "2"}, {"1", "11", "3"}, {"2", "21", "1"}}) {
                DataRecord row = new DataRecord();
                row.set("FulfillmentOrderId", "gid://shopify/FulfillmentOrder/" + intent[0]);
                row.set("FulfillmentOrderLineItemId", "gid://shopify/FulfillmentOrderLineItem/" + intent[1]);
                row.set("FulfillmentOrderLineItemQuantity", intent[2]);
                ((GraphQLConnection) cx.getObject("connection")).getTempTables().addRow("MergeIntents#TEMP", row);
            }
            cx.getParameters().set("MergeIntents", "MergeIntents");
            new FulfillmentOrderMerge().execute(cx);
            assertEquals(1, cx.getRows().size());
            String merged = cx.getRows().get(0).get("FulfillmentOrderId");
            // Which stub record survives the merge depends on the returned id, so the record is
            // chosen by whether that id ends in /1.
            assertEquals(Map.of("gid://shopify/FulfillmentOrderLineItem/11", 5, "gid://shopify/FulfillmentOrderLineItem/21", 1),
                    stub.records("fulfillment_orders").get(merged.endsWith("/1") ? 0 : 1).get("line_items"));
            // This checks the outgoing request body, where the two item-11 intents were sent as
            // one line with quantity 5.
            assertTrue(stub.bodies.get(0).contains("{\"id\":\"gid://shopify/FulfillmentOrderLineItem/11\",\"quantity\":5}"));

            // MergeIntents may also be an inline JSON array. These three payloads cover an empty
            // array, a missing line item id and a zero quantity, each with its own message.
            Map<String, String> errors = Map.of("[]", "The MergeIntents parameter must not contain an empty aggregate or temporary table.",
                    "[{\"FulfillmentOrderId\":\"x\"}]", "fulfillmentOrderLineItemId cannot be null or empty.",
                    "[{\"FulfillmentOrderId\":\"x\",\"FulfillmentOrderLineItemId\":\"y\",\"FulfillmentOrderLineItemQuantity\":0}]",
                    "The value of fulfillmentOrderLineItemQuantity must be greater than 0");
            for (Map.Entry<String, String> error : errors.entrySet()) {
                cx.getParameters().set("MergeIntents", error.getKey());
                assertEquals(error.getValue(), assertThrows(ApiException.class, () -> new FulfillmentOrderMerge().execute(cx)).getMessage());
            }
            // A name that is neither JSON nor an existing temp table fails with InputException,
            // not ApiException.
            cx.getParameters().set("MergeIntents", "Gone");
            assertThrows(InputException.class, () -> new FulfillmentOrderMerge().execute(cx));
        }
    }

    @Test
    void procedureParametersBecomeAMutation() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            ProcedureInfo procedure = new ProcedureInfo("CreateProduct");
            procedure.setAttribute("other:mutationName", "productCreate");
            // Input parameters that share argumentName and inputType are expected to become fields
            // of one input object; relativePath gives each field's name.
            procedure.getParameters().add(parameter("Title", 1, Types.VARCHAR, "other:argumentName", "input", "other:inputType", "ProductInput!",
                    "other:relativePath", "title"));
            // isSimpleList makes the comma-separated "a,b" go out as the list [a, b], as the stub
            // record below confirms.
            procedure.getParameters().add(parameter("Tags", 1, Types.VARCHAR, "other:argumentName", "input", "other:inputType", "ProductInput!",
                    "other:relativePath", "tags", "other:isSimpleList", "true"));
            // Direction 4 parameters are read back from the mutation result at their relativePath.
            procedure.getParameters().add(parameter("Id", 4, Types.VARCHAR, "other:relativePath", "product/id"));
            procedure.getParameters().add(parameter("ProductTags", 4, Types.VARCHAR, "other:relativePath", "product/tags"));
            ((BaseConnection) cx.getObject("connection")).getProcedures().put("CreateProduct", procedure);
            cx.setAttribute("query", new ParsedQuery("EXEC CreateProduct", null));
            // The table parameter names the registered procedure that GraphQLMutationOperation
            // turns into a mutation.
            cx.getParameters().set("table", "CreateProduct");
            cx.getParameters().set("Title", "Hat");
            cx.getParameters().set("Tags", "a,b");
            new GraphQLMutationOperation().execute(cx);
            assertEquals(1, cx.getRows().size());
            // The returned tags list is rendered back as one string joined with a comma and a
            // space.
            assertEquals(List.of("gid://shopify/Product/1", "a, b"), List.of(cx.getRows().get(0).get("Id"), cx.getRows().get(0).get("ProductTags")));
            assertEquals(List.of("Hat", List.of("a", "b")), List.of(stub.records("products").get(0).get("title"), stub.records("products").get(0).get("tags")));
        }
    }

    @Test
    void deleteCommandWritesItsSqlAndLeavesAnUnconditionalDeleteAll() throws Exception {
        DeleteCommand delete = new DeleteCommand();
        delete.table = new TableName(null, null, "Orders");
        // The statement target must point at the same TableName for the SQL builders below.
        delete.statement = new BaseModifyCommand.ModifyStatement();
        delete.statement.target = new BaseModifyCommand.Target();
        delete.statement.target.table = delete.table;
        // With no clauses the builder gives a bare DELETE on the bracketed table name.
        assertEquals("DELETE FROM [Orders]", delete.buildDeleteSql(null));
        NodeList<SqlExpression> clauses = new NodeList<>();
        for (String where : List.of("Id = 1 OR Id = 2", "Status = 'open'"))
            clauses.add(new SqlExpression(SqlParser.parse("SELECT * FROM Orders WHERE " + where).getStatement().getWhere(), null));
        // Each clause is wrapped in parentheses before the AND, so the OR in the first clause
        // stays grouped.
        assertEquals("DELETE FROM [Orders] WHERE (Id = 1 OR Id = 2) AND (Status = 'open')", delete.buildDeleteSql(clauses));
        // The KeyColumn maps Id to OrderId, and the expected SQL selects OrderId from the #Temp
        // table.
        assertEquals("INSERT INTO Orders SELECT OrderId FROM [Orders#Temp]",
                delete.buildTempTableSql(null, new BaseModifyCommand.KeyColumn[]{new BaseModifyCommand.KeyColumn("Id", "OrderId")}));

        delete.source.rows.add(new DataRecord());
        BaseModifyCommand.RowTarget target = new BaseModifyCommand.RowTarget();
        // With SupportDeleteAll on and no condition set, executeDelete reports 0 and adds no rows
        // to the target.
        delete.provider.settings.put(Setting.SupportDeleteAll, "true");
        assertEquals(0, delete.executeDelete(delete.source, target));
        assertTrue(target.rows.isEmpty());
        // Once a WHERE condition is set, the same single source row gives a count of 1.
        delete.statement.target.condition = SqlParser.parse("SELECT * FROM Orders WHERE Id = 1").getStatement().getWhere();
        assertEquals(1, delete.executeDelete(delete.source, target));

        // Bulk delete is off by default and turns on only when BatchOperationMode is general.
        assertFalse(delete.usesBulkDelete());
        delete.provider.settings.put(Setting.BatchOperationMode, "general");
        assertTrue(delete.usesBulkDelete());
        // With strictMode on and a select source present, validate refuses the DELETE.
        delete.strictMode = true;
        delete.statement.selectSource = new BaseModifyCommand.SelectSource();
        assertEquals("The provider does not allow the \"DELETE\" operation.", assertThrows(ApiException.class, delete::validate).getMessage());

        // A one-element array serves as the counter because the lambda can only capture
        // effectively final locals.
        int[] plans = {0};
        delete.services.put(BaseModifyCommand.CommandPlanner.class, (BaseModifyCommand.CommandPlanner) (source, command) -> {
            plans[0]++;
            return new NodeList<>();
        });
        // Two getCommands calls return the same instance, and the planner runs once, so the plan
        // is built once and reused.
        assertSame(delete.getCommands(), delete.getCommands());
        assertEquals(1, plans[0]);
    }

    /**
     * attributes holds key/value pairs, and each key gets the other: prefix. An odd count would
     * overrun at i + 1. The table is put on the connection so SQL can resolve it by name.
     */
    private static TableInfo table(ExecutionContext cx, String name, String... attributes) {
        TableInfo table = new TableInfo(null, null, name);
        for (int i = 0; i < attributes.length; i += 2)
            table.setAttribute("other:" + attributes[i], attributes[i + 1]);
        ((BaseConnection) cx.getObject("connection")).getTables().put(name, table);
        return table;
    }

    private static void column(TableInfo table, String name, int type, String... attributes) {
        // Every column gets a fixed size of 255, and columns keep the order in which they are
        // added.
        ColumnInfo column = new ColumnInfo(name, type, 255);
        for (int i = 0; i < attributes.length; i += 2)
            column.setAttribute("other:" + attributes[i], attributes[i + 1]);
        table.getColumns().add(column);
    }

    /**
     * A fresh context per statement starts with no rows, while the shared connection carries
     * metadata, temp tables and the stub target across calls. Unlike shop(), it sets no
     * parameters.
     */
    private static List<DataRecord> write(ExecutionContext shop, String sql) throws ApiException {
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", shop.getObject("connection"));
        cx.setAttribute("query", SqlParser.parse(sql));
        new NotFoundTolerantOperation().execute(cx);
        return cx.getRows();
    }

    @Test
    void tableStatementsBecomeProductMutations() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            // A mutation config has the form argument:Type. Column attributes such as input:title
            // name the argument first and then the field inside it.
            TableInfo products = table(cx, "Products", "insertMutationName", "productCreate", "insertMutationConfig", "input:ProductInput!",
                    "updateMutationName", "productUpdate", "updateMutationConfig", "input:ProductInput!",
                    "deleteMutationName", "productDelete", "deleteMutationConfig", "input:ProductDeleteInput!");
            // The resolve paths decide which result fields are read back, per operation. The
            // delete reads a top-level deletedProductId.
            column(products, "Id", Types.VARCHAR, "updateMutation", "input:id", "deleteMutation", "input:id", "insertResolvePath", "product/id",
                    "updateResolvePath", "product/id", "deleteResolvePath", "deletedProductId");
            column(products, "Title", Types.VARCHAR, "insertMutation", "input:title", "updateMutation", "input:title",
                    "insertResolvePath", "product/title", "updateResolvePath", "product/title");
            // Vendor has no mutation attributes, which the error case below relies on.
            column(products, "Vendor", Types.VARCHAR);
            List<DataRecord> rows = write(cx, "INSERT INTO Products (Title) VALUES ('Hat')");
            // Row 0 carries @affectedrows, and row 1 carries the values read back through the
            // insert resolve paths.
            assertEquals(List.of("1", "gid://shopify/Product/1", "Hat"), List.of(rows.get(0).get("@affectedrows"), rows.get(1).get("Id"), rows.get(1).get("Title")));
            // Exact column names are checked, so Vendor, which has no resolve path, must not
            // appear.
            assertEquals(List.of(List.of("@affectedrows"), List.of("Id", "Title")), rows.stream().map(r -> List.of(r.getNames())).toList());
            // The two product/... resolve paths are expected to fold into one nested selection,
            // followed by a userErrors block.
            assertTrue(stub.bodies.get(0).contains("\"query\":\"mutation ($input: ProductInput!) { productCreate(input: $input) "
                    + "{ product { id title } userErrors { field message } } }\""));
            assertEquals("Cap", write(cx, "UPDATE Products SET Title = 'Cap' WHERE Id = 'gid://shopify/Product/1'").get(1).get("Title"));
            assertEquals("Cap", stub.records("products").get(0).get("title"));
            assertEquals("gid://shopify/Product/1", write(cx, "DELETE FROM Products WHERE Id = 'gid://shopify/Product/1'").get(1).get("Id"));
            assertTrue(stub.records("products").isEmpty());

            // An unknown id is expected to yield only the affected-rows row, with 0 and no value
            // row.
            rows = write(cx, "UPDATE Products SET Title = 'X' WHERE Id = 'gid://shopify/Product/999'");
            assertEquals(1, rows.size());
            assertEquals("0", rows.get(0).get("@affectedrows"));
            // The three failures are: updating a column with no update mapping, reading a temp
            // table that does not exist, and inserting once the insert mutation name is blank.
            Map<String, String> errors = Map.of("UPDATE Products SET Vendor = 'v' WHERE Id = '1'", "The column Vendor is not suitable for this operation",
                    "INSERT INTO Products (Title) SELECT Title FROM [Products#TEMP]", "Temporary table doesn't exist.",
                    "INSERT INTO Products (Title) VALUES ('Hat')", "Unable to perform 'Insert' operation on 'Products' table.");
            // Blanking the name before the loop affects only the INSERT case; the other two fail
            // for their own reasons.
            products.setAttribute("other:insertMutationName", "");
            for (Map.Entry<String, String> error : errors.entrySet())
                assertEquals(error.getValue(), assertThrows(ApiException.class, () -> write(cx, error.getKey())).getMessage());
        }
    }

    @Test
    void fulfillmentOrderStatusBecomesCloseOrOpen() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("fulfillment_orders", "id", 1);
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            TableInfo orders = table(cx, "FulfillmentOrders", "updateMutationName", "fulfillmentOrderUpdate", "updateMutationConfig", "id:ID!");
            // This config takes id as a direct argument, and each column's updateMutation names
            // the argument without a prefix.
            column(orders, "Id", Types.VARCHAR, "updateMutation", "id", "updateResolvePath", "fulfillmentOrder/id");
            column(orders, "Status", Types.VARCHAR, "updateMutation", "status");
            // The SQL value close is expected to be stored by the stub as the status CLOSED.
            List<DataRecord> rows = write(cx, "UPDATE FulfillmentOrders SET Status = 'close' WHERE Id = 'gid://shopify/FulfillmentOrder/1'");
            assertEquals("gid://shopify/FulfillmentOrder/1", rows.get(1).get("Id"));
            assertEquals("CLOSED", stub.records("fulfillment_orders").get(0).get("status"));
            // An unrecognised status value is rejected.
            assertThrows(ApiException.class, () -> write(cx, "UPDATE FulfillmentOrders SET Status = 'x' WHERE Id = 'gid://shopify/FulfillmentOrder/1'"));
        }
    }

    @Test
    void bxgyUsesPerOrderLimitGoesOutAsText() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            TableInfo discounts = table(cx, "DiscountsAutomaticBxgy", "insertMutationName", "discountAutomaticBxgyCreate",
                    "insertMutationConfig", "automaticBxgyDiscount:DiscountAutomaticBxgyInput!");
            column(discounts, "Id", Types.VARCHAR, "insertResolvePath", "automaticDiscountNode/id");
            column(discounts, "Title", Types.VARCHAR, "insertMutation", "automaticBxgyDiscount:title");
            // The column is an INTEGER, yet the stub record holds the string "2", so the value is
            // sent as text.
            column(discounts, "UsesPerOrderLimit", Types.INTEGER, "insertMutation", "automaticBxgyDiscount:usesPerOrderLimit");
            List<DataRecord> rows = write(cx, "INSERT INTO DiscountsAutomaticBxgy (Title, UsesPerOrderLimit) VALUES ('B', 2)");
            assertEquals("gid://shopify/DiscountAutomaticNode/1", rows.get(1).get("Id"));
            assertEquals("2", stub.records("discounts").get(0).get("usesPerOrderLimit"));
        }
    }

    @Test
    void temporaryTableRowsAreSetAsOneListInABatch() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            ExecutionContext cx = shop(stub, "GraphQL-2024-01");
            // The argument type is a list, so several rows can go out in one mutation.
            TableInfo metafields = table(cx, "Metafields", "insertMutationName", "metafieldsSet", "insertMutationConfig", "metafields:[MetafieldsSetInput!]!");
            column(metafields, "Id", Types.VARCHAR, "insertResolvePath", "metafields/id");
            // Each column maps to a camel-cased field, for example OwnerId becomes
            // metafields:ownerId.
            for (String name : List.of("OwnerId", "Namespace", "Key", "Value"))
                column(metafields, name, Types.VARCHAR, "insertMutation", "metafields:" + name.substring(0, 1).toLowerCase() + name.substring(1));
            DataAdapter tables = ((GraphQLConnection) cx.getObject("connection")).getTempTables();
            for (String key : List.of("a", "b", "c")) {
                DataRecord row = new DataRecord();
                row.set("OwnerId", "gid://shopify/Product/1");
                row.set("Namespace", "custom");
                row.set("Key", key);
                row.set("Value", key.toUpperCase());
                // Keys a and b go to Metafields#TEMP and key c to ProductMetafields#TEMP, so the
                // table the INSERT reads decides which rows are sent.
                tables.addRow(key.equals("c") ? "ProductMetafields#TEMP" : "Metafields#TEMP", row);
            }
            String insert = "INSERT INTO Metafields (OwnerId, Namespace, Key, Value) SELECT OwnerId, Namespace, Key, Value FROM [%s#TEMP]";
            write(cx, String.format(insert, "Metafields"));
            // Only a and b were sent, confirming that the batch read just the Metafields#TEMP
            // rows.
            assertEquals(List.of("a", "b"), stub.records("metafields").stream().map(m -> m.get("key")).toList());
            // Per-row results land in the BATCH_RESULTS temp table; the second holds the id of the
            // second metafield created.
            assertEquals("gid://shopify/Metafield/2", tables.getRows(MetadataHelper.BATCH_RESULTS).get(1).get("Id"));
            // No table appears under the bare target name.
            assertNull(tables.getRows("Metafields"));
            // The batch reads the nested query's temporary table, not one named after the target.
            ((BaseConnection) cx.getObject("connection")).getTables().put("ProductMetafields", metafields);
            // The same metadata is registered as ProductMetafields, so this INSERT reads
            // ProductMetafields#TEMP and adds key c.
            write(cx, String.format(insert, "ProductMetafields"));
            assertEquals(List.of("a", "b", "c"), stub.records("metafields").stream().map(m -> m.get("key")).toList());
            assertNull(tables.getRows("ProductMetafields"));
        }
    }

    @Test
    void restUpdateWritesTheRecordThenItsMetafields() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("products", "id", 632910392, "title", "Hat");
            stub.add("metafields", "id", 7, "product_id", 632910392L, "namespace", "custom", "key", "material", "value", "cotton", "type", "single_line_text_field");
            ExecutionContext cx = shop(stub, "REST-2024-01");
            ((BaseConnection) cx.getObject("connection")).put("IncludeCustomFields", "true");
            TableInfo products = table(cx, "Products", "dynamicTable", "true", "insertRoot", "/json/product/", "repeatElementXPathSingle", "/json/product");
            column(products, "Id", Types.VARCHAR, "internalName", "id");
            // Id is marked key and readonly, so it takes part in the WHERE but not in the written
            // body.
            products.getColumn("Id").setAttribute("key", "true");
            products.getColumn("Id").setAttribute("readonly", "true");
            column(products, "Title", Types.VARCHAR);
            for (String key : List.of("Color", "Material"))
                column(products, key, Types.VARCHAR, "isMetaField", "true", "namespace", "custom", "key", key.toLowerCase(), "type", "single_line_text_field");
            cx.setAttribute("query", SqlParser.parse("UPDATE Products SET Title = 'Hat 2', Color = 'red', Material = 'wool' WHERE Id = '632910392'"));
            new MetafieldSync().execute(cx);
            assertEquals(1, cx.getRows().size());
            assertEquals("632910392", cx.getRows().get(0).get("Id"));
            // The existing metafields are fetched first, then the product PUT follows.
            assertEquals(List.of("GET /admin/api/2024-01/products/632910392/metafields.json", "PUT /admin/api/2024-01/products/632910392.json"), stub.requests.subList(0, 2));
            // The PUT body holds only Title; the metafield columns are left out of the record
            // body.
            assertEquals("{\"product\":{\"title\":\"Hat 2\"}}", stub.bodies.get(1));
            assertEquals("Hat 2", stub.records("products").get(0).get("title"));
            // Order of values: the seeded material metafield is updated to wool in place, and a
            // new color metafield with red is appended.
            assertEquals(List.of("wool", "red"), stub.records("metafields").stream().map(m -> m.get("value")).toList());
            // The new metafield is linked to the product as a long id, matching the seeded one.
            assertEquals(632910392L, stub.records("metafields").get(1).get("product_id"));

            cx.setAttribute("query", SqlParser.parse("UPDATE Products SET Color = 'blue' WHERE Id = '632910392'"));
            new MetafieldSync().execute(cx);
            // The second run finds the color metafield created above and updates it in place
            // instead of adding another.
            assertEquals("blue", stub.records("metafields").get(1).get("value"));
            cx.setAttribute("query", SqlParser.parse("UPDATE Products SET Title = 'X' WHERE Id = '999'"));
            new MetafieldSync().execute(cx);
            // Only one product PUT exists in total, so the Color-only update wrote metafields
            // without a PUT on the product record.
            assertEquals(1, stub.requests.stream().filter(r -> r.startsWith("PUT /admin/api/2024-01/products/632910392")).count());
            assertEquals(1, cx.getRows().size());

            // An insert has no record id yet, so no metafields are fetched before its POST.
            int sent = stub.requests.size();
            cx.setAttribute("query", SqlParser.parse("INSERT INTO Products (Title) VALUES ('Cap')"));
            new MetafieldSync().execute(cx);
            // An insert sends only the POST, with no metafield GET before it.
            assertEquals(List.of("POST /admin/api/2024-01/products.json"), stub.requests.subList(sent, stub.requests.size()));
            // The new product gets 632910393, the id after the seeded one.
            assertEquals("632910393", cx.getRows().get(1).get("Id"));
        }
    }

    @Test
    void restInsertWritesMetafieldsToTheNewRecord() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("products", "id", 100, "title", "Hat");
            ExecutionContext cx = shop(stub, "REST-2024-01");
            ((BaseConnection) cx.getObject("connection")).put("IncludeCustomFields", "true");
            // Both tables share one shape: a readonly key Id, one plain column and one metafield
            // column in the specs namespace.
            for (String name : List.of("Products", "ProductVariants")) {
                boolean variant = name.equals("ProductVariants");
                TableInfo table = table(cx, name, "dynamicTable", "true", "insertRoot", variant ? "/json/variant/" : "/json/product/",
                        "repeatElementXPathSingle", variant ? "/json/variant" : "/json/product");
                column(table, "Id", Types.VARCHAR, "internalName", "id");
                table.getColumn("Id").setAttribute("key", "true");
                table.getColumn("Id").setAttribute("readonly", "true");
                column(table, variant ? "Sku" : "Title", Types.VARCHAR);
                column(table, variant ? "Finish" : "Colour", Types.VARCHAR, "isMetaField", "true", "namespace", "specs", "key", variant ? "finish" : "colour");
            }
            // ProductId is a path parameter, so its value goes into the variant URL rather than
            // the body.
            column(((BaseConnection) cx.getObject("connection")).getTables().get("ProductVariants"), "ProductId", Types.VARCHAR, "isPathParameter", "true");
            cx.setAttribute("query", SqlParser.parse("INSERT INTO Products (Title, Colour) VALUES ('Glove', 'red')"));
            new MetafieldSync().execute(cx);
            // The product POST gets id 101, the one after the seeded 100, and its colour metafield
            // is then posted under that new id.
            assertEquals(List.of("POST /admin/api/2024-01/products.json", "POST /admin/api/2024-01/products/101/metafields.json"), stub.requests);
            assertEquals("101", cx.getRows().get(0).get("Id"));

            stub.requests.clear();
            cx.setAttribute("query", SqlParser.parse("INSERT INTO ProductVariants (ProductId, Sku) VALUES ('100', 'B-11')"));
            new MetafieldSync().execute(cx);
            // Without Finish no metafield request follows, and ProductId 100 appears in the path.
            assertEquals(List.of("POST /admin/api/2024-01/products/100/variants.json"), stub.requests);
            assertEquals("1", cx.getRows().get(1).get("Id"));
            cx.setAttribute("query", SqlParser.parse("INSERT INTO ProductVariants (ProductId, Sku, Finish) VALUES ('100', 'B-12', 'matte')"));
            new MetafieldSync().execute(cx);
            // After the clear, index 0 and 1 are the two variant POSTs, so index 2 is the
            // metafield POST under product 100 and variant 2.
            assertEquals("POST /admin/api/2024-01/products/100/variants/2/metafields.json", stub.requests.get(2));
            assertEquals(List.of("red", "matte"), stub.records("metafields").stream().map(m -> m.get("value")).toList());
            cx.setAttribute("query", SqlParser.parse("UPDATE ProductVariants SET Finish = 'gloss' WHERE Id = '2'"));
            new MetafieldSync().execute(cx);
            // Updating an existing metafield goes straight to that metafield's own id, 2, the
            // second metafield created in this test.
            assertEquals("PUT /admin/api/2024-01/metafields/2.json", stub.requests.get(stub.requests.size() - 1));
            assertEquals(List.of("red", "gloss"), stub.records("metafields").stream().map(m -> m.get("value")).toList());
        }
    }
}
