package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ShopWriteTest {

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
            stub.add("draft_orders", "id", 42);
            stub.add("customers", "id", 7);
            ExecutionContext cx = shop(stub, "REST-2024-01");
            cx.getParameters().set("id", "42");
            cx.getParameters().set("bcc", "a@x,b@y");
            cx.getParameters().set("subject", "Hi");
            new DraftOrderSender().execute(cx);
            assertEquals(1, cx.getRows().size());
            assertEquals("OK", cx.getRows().get(0).get("Success"));
            assertEquals(Map.of("bcc", List.of("a@x", "b@y"), "subject", "Hi", "draft_order_id", 42L, "id", 1L),
                    stub.records("draft_order_invoices").get(0));

            ExecutionContext invite = shop(stub, "REST-2024-01");
            invite.getParameters().set("id", "7");
            invite.getParameters().set("operationname", "SendInvite");
            new DraftOrderSender().execute(invite);
            assertEquals(7L, stub.records("customer_invites").get(0).get("customer_id"));

            invite.getParameters().set("id", "8");
            assertEquals("404", assertThrows(ApiException.class, () -> new DraftOrderSender().execute(invite)).getCode());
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
            new ProductListingUpdater().execute(cx);
            assertEquals("OK", cx.getRows().get(0).get("Success"));
            assertEquals(1, cx.getRows().size());
            assertEquals(true, stub.records("products").get(0).get("listed"));
            cx.getParameters().set("productid", "6");
            assertEquals("404", assertThrows(ApiException.class, () -> new ProductListingUpdater().execute(cx)).getCode());
        }
    }

    private static ParameterInfo parameter(String name, int direction, int type, String... attributes) {
        return new ParameterInfo(type, "", null, null, "", name, direction, type, 0, 0, 0, true, true, null, null, new ArrayList<>(List.of(attributes)));
    }

    @Test
    void refundIsCalculatedFromProcedureParameters() throws Exception {
        try (ShopifyStub stub = new ShopifyStub()) {
            stub.add("orders", "id", 450789469, "shipping", "5.00", "line_items", List.of(Map.of("id", 466157049, "price", "199.00", "quantity", 1)));
            ExecutionContext cx = shop(stub, "REST-2024-01");
            ProcedureInfo procedure = new ProcedureInfo("CalculateRefund");
            procedure.getParameters().add(parameter("OrderId", 1, Types.VARCHAR));
            procedure.getParameters().add(parameter("FullShipping", 1, Types.BOOLEAN, "other:internalName", "shipping/full_refund"));
            procedure.getParameters().add(parameter("Items", 1, Types.JAVA_OBJECT, "other:internalName", "refund_line_items"));
            ((BaseConnection) cx.getObject("connection")).getProcedures().put("CalculateRefund", procedure);
            cx.setAttribute("query", new ParsedQuery("EXEC CalculateRefund", null));
            cx.getParameters().set("OrderId", "450789469");
            cx.getParameters().set("FullShipping", "true");
            cx.getParameters().set("Items", "[{\"line_item_id\":466157049,\"quantity\":1}]");
            new RefundCalculator().execute(cx);
            assertEquals(1, cx.getRows().size());
            DataRecord row = cx.getRows().get(0);
            assertEquals(List.of("suggested_refund", "204.00", "5.00", "199.00"),
                    List.of(row.get("transactions.kind"), row.get("transactions.amount"), row.get("shipping.amount"), row.get("refund_line_items.subtotal")));
        }
    }
}
