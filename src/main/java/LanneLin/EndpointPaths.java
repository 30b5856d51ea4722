/*
 * Maps a table name and CRUD operation to one or more relative REST path templates. The choice can
 * also depend on the request text, the filter map, an order kind and a search flag. The logic is
 * one long case-insensitive chain on the table name: the matching branch adds paths in a fixed
 * order and, for some tables, writes entries such as fields, status or scope into the caller's
 * filter map, so that map changes as a side effect. Placeholders in braces, like {id} or
 * {orderid}, stay in the returned strings for later code to fill.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds only static methods and no fields, so separate calls share nothing except a filter map the
 * caller passes in more than once.
 */
public class EndpointPaths {

    /**
     * Returns the REST paths that serve the given table and operation. Some tables also put the
     * filters they need (such as the returned fields or the order status) into the filter map.
     */
    public static String[] getEndpointPaths(Hashtable<String, QueryFilter> filters, String tableName, CrudOperation crudOperation, String requestText, CountQueryState.OrderKind resourceKind, boolean useSearch) throws ApiException {
        // Callers receive paths in insertion order; in many SELECT branches the collection path
        // comes first and the single-item {id} path second, though some branches reverse that.
        ArrayList<String> paths = new ArrayList<>();
        // Abandoned checkouts and their item rows share one list path for every operation, and no
        // filters are added.
        if (ConnectorUtils.equalsIgnoreCase(tableName, "abandonedcheckouts") || ConnectorUtils.equalsIgnoreCase(tableName, "abandonedcheckoutsitems")) {
            paths.add("checkouts.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "giftcards")) {
            // Only SELECT, INSERT and UPDATE add a path here; any other operation leaves the
            // result empty.
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("gift_cards.json");
                paths.add("gift_cards/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("gift_cards.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                paths.add("gift_cards/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "users")) {
            // Added whatever the operation, so every operation on users receives the same list and
            // single-item paths.
            paths.add("users.json");
            paths.add("users/{id}.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "applieddiscounts")) {
            paths.add("draft_orders.json");
            // Applied discounts have no endpoint of their own and are read from draft orders; put
            // replaces any fields entry the caller already had, limiting each record to id and
            // applied_discount.
            filters.put("fields", new QueryFilter("fields", "id,applied_discount", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "customeraddresses")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("customers/{customerid}/addresses.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("customers/{customerid}/addresses/{id}.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                // A plain case-sensitive substring test on the raw request text, unlike the
                // case-insensitive table-name checks: makedefault=true anywhere in the text
                // selects the default endpoint.
                if (requestText.contains("makedefault=true")) {
                    paths.add("customers/{customerid}/addresses/{id}/default.json");
                } else {
                    paths.add("customers/{customerid}/addresses/{id}.json");
                }
            } else if (crudOperation == CrudOperation.SELECT) {
                if (filters.size() > 0 && !filters.containsKey("fields") && useSearch) {
                    paths.add("customers/search.json");
                } else {
                    paths.add("customers.json");
                }
                // The single-customer path is added as a second candidate in both cases, keyed by
                // {customerid}.
                paths.add("customers/{customerid}.json");
                // Trims customer records to id, addresses and updated_at so address rows can be
                // taken from them; it is only for SELECT, after the search decision.
                filters.put("fields", new QueryFilter("fields", "id,addresses,updated_at", FilterOperator.EQUAL, null));
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "collectionlistings")) {
            // No INSERT or UPDATE branch, so those operations return an empty array.
            if (crudOperation == CrudOperation.DELETE) {
                paths.add("collection_listings/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("collection_listings.json");
                paths.add("collection_listings/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "collects")) {
            // Collects have no UPDATE branch; INSERT and SELECT share the list path.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("collects.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("collects/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("collects.json");
                paths.add("collects/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "countries")) {
            // Countries, custom collections, smart collections, marketing events, price rules and
            // products below share this pattern: INSERT uses the list path, DELETE and UPDATE the
            // single-item path, and SELECT both.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("countries.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("countries/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("countries.json");
                paths.add("countries/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "customcollections")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("custom_collections.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("custom_collections/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("custom_collections.json");
                paths.add("custom_collections/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "smartcollections")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("smart_collections.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("smart_collections/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("smart_collections.json");
                paths.add("smart_collections/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "customers")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("customers.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("customers/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                // Unlike the address case, any non-empty map counts here, even one holding only
                // fields; for example {fields} with useSearch true still picks
                // customers/search.json.
                if (filters.size() > 0 && useSearch) {
                    paths.add("customers/search.json");
                } else {
                    paths.add("customers.json");
                }
                paths.add("customers/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "discountcodes")) {
            if (crudOperation == CrudOperation.INSERT) {
                // Every discount-code path carries the parent price rule as a placeholder, so the
                // caller must supply it for each operation.
                paths.add("price_rules/{priceruleid}/discount_codes.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("price_rules/{price_rule_id}/discount_codes/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("price_rules/{price_rule_id}/discount_codes.json");
                paths.add("price_rules/{price_rule_id}/discount_codes/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "draftorders")) {
            if (crudOperation == CrudOperation.DELETE) {
                paths.add("draft_orders/{id}.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                // Same substring rule as the address default: operation=complete anywhere in the
                // request text routes an UPDATE to the complete action instead of a plain update.
                if (requestText.contains("operation=complete")) {
                    paths.add("draft_orders/{id}/complete.json");
                } else {
                    paths.add("draft_orders/{id}.json");
                }
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("draft_orders.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("draft_orders.json");
                paths.add("draft_orders/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "events")) {
            // Four candidates for any operation: the global list, one event, and the per-order and
            // per-product event lists with their own placeholders.
            paths.add("events.json");
            paths.add("events/{id}.json");
            paths.add("orders/{order_id}/events.json");
            paths.add("products/{product_id}/events.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "fulfillmentevents")) {
            if (crudOperation == CrudOperation.INSERT) {
                // Every fulfillment-event path nests under both an order and a fulfillment
                // placeholder; there is no UPDATE branch.
                paths.add("orders/{orderid}/fulfillments/{fulfillmentid}/events.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("orders/{orderid}/fulfillments/{fulfillmentid}/events/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("orders/{orderid}/fulfillments/{fulfillmentid}/events.json");
                paths.add("orders/{orderid}/fulfillments/{fulfillmentid}/events/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "assignedfulfillmentorders")) {
            // Read-only table: only SELECT yields a path.
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("assigned_fulfillment_orders.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "fulfillmentorders")) {
            if (crudOperation == CrudOperation.SELECT) {
                // Fulfillment orders are listed per order through {order_id} or fetched singly by
                // {id}.
                paths.add("orders/{order_id}/fulfillment_orders.json");
                paths.add("fulfillment_orders/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "fulfillments")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("fulfillments.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                // Cancel is chosen only when a status filter exists and its value equals cancel,
                // ignoring case. For example, status=Cancel gives cancel.json, while a missing
                // status or status=open gives update_tracking.json. The containsKey test runs
                // first, so get is never reached for an absent key.
                if (!filters.containsKey("status") || !ConnectorUtils.equalsIgnoreCase(filters.get("status").getValue().toString(), "cancel")) {
                    paths.add("fulfillments/{fulfillmentid}/update_tracking.json");
                } else {
                    paths.add("fulfillments/{fulfillmentid}/cancel.json");
                }
            } else if (crudOperation == CrudOperation.SELECT) {
                // A fulfillment id or fulfillment order id filter offers the two direct
                // fulfillment paths; otherwise fulfillments are read from orders and trimmed by
                // the filters that follow.
                if (filters.containsKey("fulfillmentid") || filters.containsKey("fulfillmentorderid")) {
                    paths.add("orders/{id}/fulfillments/{fulfillmentid}.json");
                    paths.add("fulfillment_orders/{fulfillmentorderid}/fulfillments.json");
                } else {
                    paths.add("orders.json");
                    paths.add("orders/{id}.json");
                    filters.put("fields", new QueryFilter("fields", "id,fulfillments,created_at,updated_at", FilterOperator.EQUAL, null));
                    // Overwrites any caller status with any so orders of every status are listed;
                    // the same fields-plus-status pair recurs in the other order-backed tables
                    // below.
                    filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
                }
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "fulfillmentservices")) {
            if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("fulfillment_services/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("fulfillment_services.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("fulfillment_services.json");
                paths.add("fulfillment_services/{id}.json");
                // scope=all is added only for SELECT, after both paths.
                filters.put("scope", new QueryFilter("scope", "all", FilterOperator.EQUAL, null));
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "inventoryitems")) {
            // UPDATE and SELECT receive the same two paths; INSERT and DELETE receive none.
            if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.SELECT) {
                paths.add("inventory_items.json");
                paths.add("inventory_items/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "inventorylevels")) {
            if (crudOperation == CrudOperation.DELETE) {
                // The query parameters are part of the template, with placeholders named like the
                // location_ids and inventory_item_ids filter keys tested below.
                paths.add("inventory_levels.json?inventory_item_id={inventory_item_ids}&location_id={location_ids}");
            } else if (crudOperation == CrudOperation.INSERT) {
                // The action segment is itself a placeholder, so whoever fills the template
                // chooses it.
                paths.add("inventory_levels/{operation}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                // A Hashtable never stores null values, so these get checks are presence tests for
                // either key. With neither key there is no list endpoint to call, so the method
                // throws instead of returning an empty array.
                if (filters.get("location_ids") != null || filters.get("inventory_item_ids") != null) {
                    paths.add("inventory_levels.json");
                } else {
                    throw new ApiException("505", "To query InventoryLevels InventoryItemId, LocationId or both should be specified.");
                }
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "locations")) {
            // Same two paths for any operation.
            paths.add("locations.json");
            paths.add("locations/{id}.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "marketingevents")) {
            // INSERT uses the list path, UPDATE and DELETE the single-item path, and SELECT both.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("marketing_events.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("marketing_events/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("marketing_events.json");
                paths.add("marketing_events/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "noteattributes")) {
            // Note attributes, order discount codes and discount applications all read orders
            // narrowed to id, one nested field and updated_at, with status forced to any; they
            // differ only in that field name.
            paths.add("orders.json");
            paths.add("orders/{id}.json");
            filters.put("fields", new QueryFilter("fields", "id,note_attributes,updated_at", FilterOperator.EQUAL, null));
            filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "orderdiscountcodes")) {
            paths.add("orders.json");
            paths.add("orders/{id}.json");
            filters.put("fields", new QueryFilter("fields", "id,discount_codes,updated_at", FilterOperator.EQUAL, null));
            filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "discountapplications")) {
            paths.add("orders.json");
            paths.add("orders/{id}.json");
            filters.put("fields", new QueryFilter("fields", "id,discount_applications,updated_at", FilterOperator.EQUAL, null));
            filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "ordersitems") || ConnectorUtils.equalsIgnoreCase(tableName, "orderitemproperties") || ConnectorUtils.equalsIgnoreCase(tableName, "orderitemdiscountallocations")) {
            // Line items belong to draft orders, abandoned checkouts or orders depending on the resource kind
            if (resourceKind == CountQueryState.OrderKind.DRAFT_ORDER) {
                // A draft INSERT posts to draft_orders.json without touching the filter map; every
                // other operation, SELECT included, gets that path plus fields id,line_items.
                if (crudOperation == CrudOperation.INSERT) {
                    paths.add("draft_orders.json");
                } else {
                    paths.add("draft_orders.json");
                    filters.put("fields", new QueryFilter("fields", "id,line_items", FilterOperator.EQUAL, null));
                }
            } else if (resourceKind == CountQueryState.OrderKind.ABANDONED_CHECKOUT) {
                // Checkout line items use one list path for any operation, trimmed to id and
                // line_items.
                paths.add("checkouts.json");
                filters.put("fields", new QueryFilter("fields", "id,line_items", FilterOperator.EQUAL, null));
            } else if (crudOperation == CrudOperation.INSERT) {
                // Plain orders: INSERT posts to orders.json with no filters, SELECT adds list and
                // single-order paths with trimmed fields, and other operations add nothing.
                paths.add("orders.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("orders.json");
                paths.add("orders/{id}.json");
                filters.put("fields", new QueryFilter("fields", "id,line_items,updated_at", FilterOperator.EQUAL, null));
                filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "draftorderitems") || ConnectorUtils.equalsIgnoreCase(tableName, "draftorderitemproperties") || ConnectorUtils.equalsIgnoreCase(tableName, "draftorderitemtaxlines")) {
            // Draft order item tables ignore the operation; each gets the draft order list and
            // single-item paths with line_items fields.
            paths.add("draft_orders.json");
            paths.add("draft_orders/{id}.json");
            filters.put("fields", new QueryFilter("fields", "id,line_items", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "orders")) {
            // DELETE and UPDATE share the single-order path.
            if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("orders/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                // For INSERT the request text picks an action, tested in the order close, open,
                // cancel, so the first match wins. For example, text holding both operation=open
                // and operation=cancel selects open.json. With none of them, a new order goes to
                // orders.json.
                if (requestText.contains("operation=close")) {
                    paths.add("orders/{id}/close.json");
                } else if (requestText.contains("operation=open")) {
                    paths.add("orders/{id}/open.json");
                } else if (requestText.contains("operation=cancel")) {
                    paths.add("orders/{id}/cancel.json");
                } else {
                    paths.add("orders.json");
                }
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("orders.json");
                paths.add("orders/{id}.json");
                // A third SELECT candidate lists one customer's orders through {customerid}.
                paths.add("customers/{customerid}/orders.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "pricerules")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("price_rules.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("price_rules/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("price_rules.json");
                paths.add("price_rules/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "productoptions")) {
            // Options are updated through the parent product path keyed by {productid} and read
            // from the product list and single-product paths.
            if (crudOperation == CrudOperation.UPDATE) {
                paths.add("products/{productid}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("products.json");
                paths.add("products/{id}.json");
            }
            // Added for every operation, including INSERT and DELETE, which add no path.
            filters.put("fields", new QueryFilter("fields", "id,options,updated_at", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "products")) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("products.json");
            } else if (crudOperation == CrudOperation.DELETE || crudOperation == CrudOperation.UPDATE) {
                paths.add("products/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("products.json");
                paths.add("products/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "productvariants")) {
            // Variants are created and deleted through the parent product, but UPDATE addresses
            // the variant directly.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("products/{productid}/variants.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                paths.add("variants/{id}.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("products/{productid}/variants/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("variants.json");
                paths.add("variants/{id}.json");
                paths.add("products/{productid}/variants.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "productlistings")) {
            if (crudOperation == CrudOperation.DELETE) {
                // Listings are keyed by {productid}; there is no INSERT or UPDATE branch.
                paths.add("product_listings/{productid}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("product_listings.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "productimages")) {
            // UPDATE and DELETE share the nested single-image path; INSERT uses the nested list
            // path.
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("products/{productid}/images.json");
                paths.add("products/{productid}/images/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("products/{productid}/images.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                paths.add("products/{productid}/images/{id}.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("products/{productid}/images/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "properties")) {
            // Read from one order by {orderid} and limited to id and line_items; unlike most
            // order-backed tables, no status filter is added.
            paths.add("orders/{orderid}.json");
            filters.put("fields", new QueryFilter("fields", "id,line_items", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "provinces")) {
            // UPDATE, or any operation whose filters contain id or Id, uses the single-province
            // path; otherwise provinces are read from countries with fields=provinces. Only those
            // two exact key spellings are checked, so a key of ID falls to the countries paths.
            if (crudOperation == CrudOperation.UPDATE) {
                paths.add("countries/{country_id}/provinces/{id}.json");
            } else if (filters.containsKey("id") || filters.containsKey("Id")) {
                paths.add("countries/{country_id}/provinces/{id}.json");
            } else {
                paths.add("countries.json");
                paths.add("countries/{country_id}.json");
                filters.put("fields", new QueryFilter("fields", "provinces", FilterOperator.EQUAL, null));
            }
        } else if (ConnectorUtils.contains(new String[]{"refunds", "refundsitems", "refundadjustments", "refundtransactions"}, tableName)) {
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("orders/{orderid}/refunds.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                // isRefunds separates the refunds table from its children and decides both the
                // path choice and whether updated_at is requested.
                boolean isRefunds = ConnectorUtils.stringEquals(tableName, "refunds", true);
                // A refundsid filter gives only the single-refund path.
                if (filters.containsKey("refundsid")) {
                    paths.add("orders/{id}/refunds/{refundsid}.json");
                } else {
                    paths.add("orders.json");
                    // Child tables filtered by order id use the per-order refunds list; the
                    // refunds table, or a query without id, reads refunds embedded in orders. For
                    // example, refundtransactions with id gives orders.json and
                    // orders/{id}/refunds.json, while refunds with id gives orders.json and
                    // orders/{id}.json plus fields id,refunds,updated_at.
                    if (filters.containsKey("id") && !isRefunds) {
                        paths.add("orders/{id}/refunds.json");
                    } else {
                        paths.add("orders/{id}.json");
                        // For a child table such as refundsitems the fields value is just
                        // id,refunds.
                        filters.put("fields", new QueryFilter("fields", "id,refunds" + (isRefunds ? ",updated_at" : ""), FilterOperator.EQUAL, null));
                        filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
                    }
                }
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "shippingitems") || ConnectorUtils.equalsIgnoreCase(tableName, "ShippingItemDiscountAllocations")) {
            // Both shipping tables read orders narrowed to shipping_lines, with status forced to
            // any.
            paths.add("orders.json");
            paths.add("orders/{id}.json");
            filters.put("fields", new QueryFilter("fields", "id,shipping_lines,updated_at", FilterOperator.EQUAL, null));
            filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "shop")) {
            paths.add("shop.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "taxitems")) {
            paths.add("orders.json");
            // Tax rows come from orders narrowed to tax_lines, with status forced to any.
            paths.add("orders/{orderid}.json");
            filters.put("fields", new QueryFilter("fields", "id,tax_lines,updated_at", FilterOperator.EQUAL, null));
            filters.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "ordertransactions")) {
            if (crudOperation == CrudOperation.SELECT) {
                // Only SELECT and INSERT have transaction paths, both nested under the order.
                paths.add("orders/{order_id}/transactions.json");
                paths.add("orders/{order_id}/transactions/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("orders/{orderid}/transactions.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "shippingzones")) {
            // One path for any operation.
            paths.add("shipping_zones.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "payouts")) {
            // Payouts and payout transactions sit under the payments prefix; payouts add a
            // single-item path.
            paths.add("shopify_payments/payouts.json");
            paths.add("shopify_payments/payouts/{id}.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "productresourcefeedbacks")) {
            paths.add("products/{productid}/resource_feedback.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "resourcefeedbacks")) {
            paths.add("resource_feedback.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "carrierservices")) {
            paths.add("carrier_services.json");
            // The single carrier service placeholder is named {carrier_service_id} rather than
            // {id}.
            paths.add("carrier_services/{carrier_service_id}.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "payouttransactions")) {
            paths.add("shopify_payments/balance/transactions.json");
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "orderrisks")) {
            // INSERT uses the order's risk list; UPDATE and DELETE share the single-risk path;
            // SELECT gets both.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("orders/{orderid}/risks.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                paths.add("orders/{order_id}/risks/{id}.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("orders/{order_id}/risks/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("orders/{order_id}/risks.json");
                paths.add("orders/{order_id}/risks/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "applicationcharges")) {
            if (crudOperation == CrudOperation.INSERT) {
                // INSERT receives the single-item path as a second candidate, the same pair SELECT
                // gets.
                paths.add("application_charges.json");
                paths.add("application_charges/{id}.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("application_charges.json");
                paths.add("application_charges/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "applicationcredit")) {
            // Only INSERT and SELECT have branches; INSERT gets just the list path.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("application_credits.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("application_credits.json");
                paths.add("application_credits/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "recurringapplicationcharges")) {
            // Each of the four operations here gets a differently shaped path.
            if (crudOperation == CrudOperation.INSERT) {
                paths.add("recurring_application_charges.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("recurring_application_charges.json");
                paths.add("recurring_application_charges/{id}.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("recurring_application_charges/{id}.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                // The capped amount is a literal in the template, not taken from requestText or
                // filters.
                paths.add("recurring_application_charges/{id}/customize.json?recurring_application_charge[capped_amount]=200");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "usagecharges")) {
            if (crudOperation == CrudOperation.INSERT) {
                // Every usage-charge path nests under the parent charge placeholder
                // {RecurringApplicationId}.
                paths.add("recurring_application_charges/{RecurringApplicationId}/usage_charges.json");
            } else if (crudOperation == CrudOperation.SELECT) {
                paths.add("recurring_application_charges/{RecurringApplicationId}/usage_charges.json");
                paths.add("recurring_application_charges/{RecurringApplicationId}/usage_charges/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "redirects")) {
            if (crudOperation == CrudOperation.SELECT) {
                // Redirects, blogs and articles share this pattern: SELECT gets list then single
                // item, INSERT the list, and UPDATE or DELETE the single item.
                paths.add("redirects.json");
                paths.add("redirects/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("redirects.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("redirects/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "blogs")) {
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("blogs.json");
                paths.add("blogs/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("blogs.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("blogs/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "articles")) {
            if (crudOperation == CrudOperation.SELECT) {
                // Articles nest every path under {blogid}.
                paths.add("blogs/{blogid}/articles.json");
                paths.add("blogs/{blogid}/articles/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("blogs/{blogid}/articles.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("blogs/{blogid}/articles/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "comments")) {
            if (crudOperation == CrudOperation.SELECT) {
                // Here the single-item path comes before the list path, as for themes, pages and
                // script tags below; DELETE goes to a remove action, not the plain item path.
                paths.add("comments/{id}.json");
                paths.add("comments.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("comments.json");
            } else if (crudOperation == CrudOperation.UPDATE) {
                paths.add("comments/{id}.json");
            } else if (crudOperation == CrudOperation.DELETE) {
                paths.add("comments/{id}/remove.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "themes")) {
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("themes/{id}.json");
                paths.add("themes.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("themes.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("themes/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "pages")) {
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("pages/{id}.json");
                paths.add("pages.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("pages.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("pages/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "scripttags")) {
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("script_tags/{id}.json");
                paths.add("script_tags.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("script_tags.json");
            } else if (crudOperation == CrudOperation.UPDATE || crudOperation == CrudOperation.DELETE) {
                paths.add("script_tags/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "assets")) {
            if (crudOperation == CrudOperation.DELETE) {
                // DELETE carries the asset key as a query placeholder; every other operation,
                // SELECT included, uses the plain assets path.
                paths.add("themes/{themeid}/assets.json?asset[key]={asset[key]}");
            } else {
                paths.add("themes/{themeid}/assets.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "reports")) {
            // Read-only: only SELECT yields report paths.
            if (crudOperation == CrudOperation.SELECT) {
                paths.add("reports.json");
                paths.add("reports/{id}.json");
            }
        } else if (ConnectorUtils.equalsIgnoreCase(tableName, "metafields")) {
            if (crudOperation == CrudOperation.SELECT) {
                // A literal s follows {ownerresource}, so an owner value such as product yields
                // products/{ownerid}/metafields.json. SELECT lists owner-scoped paths before
                // global ones, while INSERT puts the global path first.
                paths.add("{ownerresource}s/{ownerid}/metafields.json");
                paths.add("{ownerresource}s/{ownerid}/metafields/{id}.json");
                paths.add("metafields.json");
                paths.add("metafields/{id}.json");
            } else if (crudOperation == CrudOperation.INSERT) {
                paths.add("metafields.json");
                paths.add("{ownerresource}s/{ownerid}/metafields.json");
            } else {
                // Any operation other than SELECT and INSERT uses the single-metafield path.
                paths.add("metafields/{id}.json");
            }
        }
        // Empty when no branch matched or the matched branch has no case for the operation;
        // callers get a zero-length array rather than null.
        return paths.toArray(new String[0]);
    }

    /**
     * Passes every argument straight to getEndpointPaths, with the same side effects on filters
     * and the same exception.
     */
    public static String[] resolve(Hashtable<String, QueryFilter> filters, String tableName, CrudOperation crudOperation, String requestText, CountQueryState.OrderKind resourceKind, boolean useSearch) throws ApiException {
        return getEndpointPaths(filters, tableName, crudOperation, requestText, resourceKind, useSearch);
    }
}
