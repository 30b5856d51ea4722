package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The shopwrite jobs J1 (table statements as mutations), J1a (fulfillment-order status), J1b (BXGY
 * limits as text) and J2a (temporary-table batch), through NotFoundTolerantOperation. Excluded from
 * the test build with MutationBuilder and NotFoundTolerantOperation until the sql part's
 * ValueConverter (GraphQLConnection.getValueConverter) is in; then these move into ShopWriteTest.
 */
class ShopWriteMutationTest {

    private static ExecutionContext shop(ShopifyStub stub) {
        GraphQLConnection conn = new GraphQLConnection("shop");
        conn.put("ShopUrl", stub.url());
        conn.put("Schema", "GraphQL-2024-01");
        conn.put("AuthScheme", "AccessToken");
        conn.put("AccessToken", stub.token);
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", conn);
        return cx;
    }

    private static TableInfo table(ExecutionContext cx, String name, String... attributes) {
        TableInfo table = new TableInfo(null, null, name);
        for (int i = 0; i < attributes.length; i += 2)
            table.setAttribute("other:" + attributes[i], attributes[i + 1]);
        ((BaseConnection) cx.getObject("connection")).getTables().put(name, table);
        return table;
    }

    private static void column(TableInfo table, String name, int type, String... attributes) {
        ColumnInfo column = new ColumnInfo(name, type, 255);
        for (int i = 0; i < attributes.length; i += 2)
            column.setAttribute("other:" + attributes[i], attributes[i + 1]);
        table.getColumns().add(column);
    }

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
            ExecutionContext cx = shop(stub);
            TableInfo products = table(cx, "Products", "insertMutationName", "productCreate", "insertMutationConfig", "input:ProductInput!",
                    "updateMutationName", "productUpdate", "updateMutationConfig", "input:ProductInput!",
                    "deleteMutationName", "productDelete", "deleteMutationConfig", "input:ProductDeleteInput!");
            column(products, "Id", Types.VARCHAR, "updateMutation", "input:id", "deleteMutation", "input:id", "insertResolvePath", "product/id",
                    "updateResolvePath", "product/id", "deleteResolvePath", "deletedProductId");
            column(products, "Title", Types.VARCHAR, "insertMutation", "input:title", "updateMutation", "input:title",
                    "insertResolvePath", "product/title", "updateResolvePath", "product/title");
            column(products, "Vendor", Types.VARCHAR);
            List<DataRecord> rows = write(cx, "INSERT INTO Products (Title) VALUES ('Hat')");
            assertEquals(List.of("1", "gid://shopify/Product/1", "Hat"), List.of(rows.get(0).get("@affectedrows"), rows.get(1).get("Id"), rows.get(1).get("Title")));
            assertTrue(stub.bodies.get(0).contains("\"query\":\"mutation ($input: ProductInput!) { productCreate(input: $input) "
                    + "{ product { id title } userErrors { field message } } }\""));
            assertEquals("Cap", write(cx, "UPDATE Products SET Title = 'Cap' WHERE Id = 'gid://shopify/Product/1'").get(1).get("Title"));
            assertEquals("Cap", stub.records("products").get(0).get("title"));
            assertEquals("gid://shopify/Product/1", write(cx, "DELETE FROM Products WHERE Id = 'gid://shopify/Product/1'").get(1).get("Id"));
            assertTrue(stub.records("products").isEmpty());

            rows = write(cx, "UPDATE Products SET Title = 'X' WHERE Id = 'gid://shopify/Product/999'");
            assertEquals(1, rows.size());
            assertEquals("0", rows.get(0).get("@affectedrows"));
            Map<String, String> errors = Map.of("UPDATE Products SET Vendor = 'v' WHERE Id = '1'", "The column Vendor is not suitable for this operation",
                    "INSERT INTO Products (Title) SELECT Title FROM [Products#TEMP]", "Temporary table doesn't exist.",
                    "INSERT INTO Products (Title) VALUES ('Hat')", "Unable to perform 'Insert' operation on 'Products' table.");
            products.setAttribute("other:insertMutationName", "");
            for (Map.Entry<String, String> error : errors.entrySet())
                assertEquals(error.getValue(), assertThrows(ApiException.class, () -> write(cx, error.getKey())).getMessage());
        }
    }

    @Test
    void fulfillmentOrderStatusBecomesCloseOrOpen() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("fulfillment_orders", "id", 1);
            ExecutionContext cx = shop(stub);
            TableInfo orders = table(cx, "FulfillmentOrders", "updateMutationName", "fulfillmentOrderUpdate", "updateMutationConfig", "id:ID!");
            column(orders, "Id", Types.VARCHAR, "updateMutation", "id", "updateResolvePath", "fulfillmentOrder/id");
            column(orders, "Status", Types.VARCHAR, "updateMutation", "status");
            List<DataRecord> rows = write(cx, "UPDATE FulfillmentOrders SET Status = 'close' WHERE Id = 'gid://shopify/FulfillmentOrder/1'");
            assertEquals("gid://shopify/FulfillmentOrder/1", rows.get(1).get("Id"));
            assertEquals("CLOSED", stub.records("fulfillment_orders").get(0).get("status"));
            assertThrows(ApiException.class, () -> write(cx, "UPDATE FulfillmentOrders SET Status = 'x' WHERE Id = 'gid://shopify/FulfillmentOrder/1'"));
        }
    }

    @Test
    void bxgyUsesPerOrderLimitGoesOutAsText() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            ExecutionContext cx = shop(stub);
            TableInfo discounts = table(cx, "DiscountsAutomaticBxgy", "insertMutationName", "discountAutomaticBxgyCreate",
                    "insertMutationConfig", "automaticBxgyDiscount:DiscountAutomaticBxgyInput!");
            column(discounts, "Id", Types.VARCHAR, "insertResolvePath", "automaticDiscountNode/id");
            column(discounts, "Title", Types.VARCHAR, "insertMutation", "automaticBxgyDiscount:title");
            column(discounts, "UsesPerOrderLimit", Types.INTEGER, "insertMutation", "automaticBxgyDiscount:usesPerOrderLimit");
            List<DataRecord> rows = write(cx, "INSERT INTO DiscountsAutomaticBxgy (Title, UsesPerOrderLimit) VALUES ('B', 2)");
            assertEquals("gid://shopify/DiscountAutomaticNode/1", rows.get(1).get("Id"));
            assertEquals("2", stub.records("discounts").get(0).get("usesPerOrderLimit"));
        }
    }

    @Test
    void temporaryTableRowsAreSetAsOneListInABatch() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            ExecutionContext cx = shop(stub);
            TableInfo metafields = table(cx, "Metafields", "insertMutationName", "metafieldsSet", "insertMutationConfig", "metafields:[MetafieldsSetInput!]!");
            column(metafields, "Id", Types.VARCHAR, "insertResolvePath", "metafields/id");
            for (String name : List.of("OwnerId", "Namespace", "Key", "Value"))
                column(metafields, name, Types.VARCHAR, "insertMutation", "metafields:" + name.substring(0, 1).toLowerCase() + name.substring(1));
            DataAdapter tables = ((GraphQLConnection) cx.getObject("connection")).getTempTables();
            for (String key : List.of("a", "b")) {
                DataRecord row = new DataRecord();
                row.set("OwnerId", "gid://shopify/Product/1");
                row.set("Namespace", "custom");
                row.set("Key", key);
                row.set("Value", key.toUpperCase());
                tables.addRow("Metafields#TEMP", row);
            }
            write(cx, "INSERT INTO Metafields (OwnerId, Namespace, Key, Value) SELECT OwnerId, Namespace, Key, Value FROM [Metafields#TEMP]");
            assertEquals(List.of("a", "b"), stub.records("metafields").stream().map(m -> m.get("key")).toList());
            assertEquals("gid://shopify/Metafield/2", tables.getRows(MetadataHelper.BATCH_RESULTS).get(1).get("Id"));
            assertNull(tables.getRows("Metafields"));
        }
    }
}
