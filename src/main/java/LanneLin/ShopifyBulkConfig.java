/*
 * Registers the resource definitions that match "_Internal_%.rsd" while a schema is being set up.
 * run builds each definition once to read its name. expandQueries then clones the builder of the
 * Events, TaxLines, LineItems, Transactions and CustomAttributes definitions into named variants
 * carrying path, pagination or mutation attributes. Any other definition is registered as it
 * stands. Definitions flagged other:isShopifyPlus are skipped unless EnableShopifyPlus is on.
 * checkCustomFields is a separate check: it rejects IncludeCustomFields combined with UseBulkApi.
 */
package LanneLin;

import java.util.ArrayList;

public class ShopifyBulkConfig
implements SchemaHook
{
    public static final String[] plusOnlyResources = {"Metafields", "ProductImages", "ProductOptions", "AssignedFulfillmentOrders", "Publications", "DeliveryProfiles", "ShopifyPaymentsAccountPayouts", "ScriptTags"};
    public static final String[] blogResources = {"Articles", "ArticleComments", "Blogs", "Pages"};
    public static final String[] blogLinkedResources = {"Metafields", "Articles", "Blogs", "Publications", "Locations", "FulfillmentTrackingInfo", "DeliveryProfiles", "ProductResourceFeedbacks"};
    public static final String[] discountResources = {"DiscountsAutomaticApp", "DiscountsAutomaticBasic", "DiscountsAutomaticBxgy", "DiscountsCodeApp", "DiscountsCodeBasic", "DiscountsCodeBxgy", "DiscountsCodeFreeShipping"};
    /**
     * Only these resources can report custom fields in checkCustomFields.
     */
    public static final String[] customFieldResources = {"Products", "ProductVariants"};
    public static final String[] orderTransactionResources = {"OrderTransactions"};
    public static final String[] discountTypeResources = {"Discounts"};
    public static final String[] bulkResources = {"DraftOrders", "Orders", "Products", "ProductVariants", "InventoryItems", "Customers", "Collections", "Companies", "FulfillmentOrders", "TenderTransactions", "Locations"};
    public static final String[] orderResources = {"Orders", "DraftOrders"};

    public static boolean checkCustomFields(BaseConnection connection, String resourceName)
    throws ApiException
    {
        // True only when IncludeCustomFields is on and the resource name is one of
        // customFieldResources. Both properties are read with false as the fallback.
        boolean value = ConnectorUtils.toBoolean(connection.getProperty("IncludeCustomFields"), false) && ConnectorUtils.contains(customFieldResources, resourceName, true);
        // Custom fields and the Bulk API cannot be used together, so that combination throws
        // instead of returning.
        if (value && ConnectorUtils.toBoolean(connection.getProperty("UseBulkApi"), false)) {
            throw new ApiException("CustomFields", "The Bulk API cannot be used with IncludeCustomFields enabled. Set either 'IncludeCustomFields' or 'UseBulkAPI' to false.");
        }
        return value;
    }

    @Override
    public void run(SchemaContext context)
    throws ApiException
    {
        BaseConnection connection = (BaseConnection)context.getObject("connection");
        boolean isShopifyPlus = ConnectorUtils.toBoolean(connection.getProperty("EnableShopifyPlus"), false);
        // The list holds builders, which are cast below, so that expandQueries can clone them.
        ArrayList resources = ResourceCatalog.findDefinitions("_Internal_%.rsd", connection);
        for (int i = 0; i < resources.size(); i++)
        {
            ResourceDefinition.Builder config = (ResourceDefinition.Builder)resources.get(i);
            // The build here serves only to read the name. Each variant is later cloned from the
            // unbuilt builder, so every variant starts from the same configuration.
            ResourceDefinition loadedConfig = config.build();
            ArrayList resourceList = expandQueries(loadedConfig.getName(), config);
            // An empty list means the name is not one that expands, so the definition already
            // built is registered unchanged.
            if (resourceList.size() == 0) {
                resourceList.add(loadedConfig);
            }
            for (Object element : resourceList)
            {
                ResourceDefinition resource = (ResourceDefinition)element;
                // When the attribute is absent it reads as false, so only definitions flagged as
                // Plus-only are held back when EnableShopifyPlus is off.
                if ((isShopifyPlus) || (!ConnectorUtils.toBoolean(resource.getAttribute("other:isShopifyPlus"), false))) {
                    ResourceCatalog.register(resource, context);
                }
            }
        }
    }

    private static ArrayList<ResourceDefinition> expandQueries(String key, ResourceDefinition.Builder resource)
    {
        ArrayList resources = new ArrayList<ResourceDefinition>();
        // Keys are matched without regard to case, and the first branch that matches wins.
        if (ConnectorUtils.equalsIgnoreCase(key, "Events"))
        {
            // The five Events variants differ from the source definition only in their names.
            String[] mutations = {"CompanyEvents", "CustomerEvents", "DiscountEvents", "DraftOrderEvents", "OrderEvents"};
            for (String mutation : mutations) {
                resources.add(((ResourceDefinition.Builder)resource.clone()).withName(mutation).build());
            }
        }
        else if (ConnectorUtils.equalsIgnoreCase(key, "TaxLines"))
        {
            String[] mutations = {"DraftOrderLineItemTaxLines", "DraftOrderTaxLines"};
            for (String mutation : mutations) {
                // Each variant gets the taxLines path of its own type: DraftOrderLineItem or DraftOrder.
                resources.add(((ResourceDefinition.Builder)resource.clone()).withName(mutation).withAttribute("other:possiblePaths", possiblePath(mutation.replace("TaxLines", ""), "taxLines", false)).build());
            }
            // OrderTaxLines is added after the loop and gets the Order taxLines path.
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("OrderTaxLines").withAttribute("other:possiblePaths", possiblePath("Order", "taxLines", false)).build());
        }
        else if (ConnectorUtils.equalsIgnoreCase(key, "LineItems"))
        {
            // [PLACEHOLDER] is swapped for the connection field name. OrderLineItems and
            // OrderNonFulfillableLineItems therefore share the same cursor settings and differ
            // only in that key and in their path.
            String paginationObject = "{'[PLACEHOLDER]':{'pageSizeArgumentName':'first','pageSizeArgumentType':'Int','cursorName':'after','cursorType':'String','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[LineItemEdge!]!'},{'name':'nodes','type':'[LineItem!]!'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}";

            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("OrderLineItems").withAttribute("other:paginationObjects", ConnectorUtils.replace(paginationObject, "[PLACEHOLDER]", "lineItems")).withAttribute("other:possiblePaths", possiblePath("Order", "lineItems", true)).build());

            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("OrderNonFulfillableLineItems").withAttribute("other:paginationObjects", ConnectorUtils.replace(paginationObject, "[PLACEHOLDER]", "nonFulfillableLineItems")).withAttribute("other:possiblePaths", possiblePath("Order", "nonFulfillableLineItems", true)).build());
        }
        else if (ConnectorUtils.equalsIgnoreCase("Transactions", key))
        {
            String paginationObject1 = "{'transactions':{'pageSizeArgumentName':'first','pageSizeArgumentType':'Int','cursorName':'after','cursorType':'String','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[OrderTransactionEdge!]!'},{'name':'nodes','type':'[OrderTransaction!]!'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}";

            // RefundTransactions is limited to the VIEW operation and paginates the transactions
            // connection under Refund.
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("RefundTransactions").withAttribute("other:paginationObjects", paginationObject1).withAttribute("other:possiblePaths", possiblePath("Refund", "transactions", true)).withOperations("VIEW").build());

            String parseXPath = "/json/transactions";
            String queryXPath = "/orders/edges/node/transactions";
            String orderPossiblePaths = possiblePath("Order", "transactions", false);
            // Only OrderTransactions gets an insert mutation, orderCapture with an
            // OrderCaptureInput! argument. It also gets bulk XPaths:
            // /orders/edges/node/transactions for the query and /json/transactions for the parsed
            // response.
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("OrderTransactions").withAttribute("other:possiblePaths", orderPossiblePaths).withAttribute("other:insertMutationName", "orderCapture").withAttribute("other:insertMutationConfig", "input:OrderCaptureInput!").withAttribute("other:bulkResponseXPath", parseXPath).withAttribute("other:bulkQueryXPath", queryXPath).build());


        }
        else if (ConnectorUtils.equalsIgnoreCase("CustomAttributes", key))
        {
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("OrderCustomAttributes").withAttribute("other:possiblePaths", possiblePath("Order", "customAttributes", false)).build());
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("DraftOrderCustomAttributes").withAttribute("other:possiblePaths", possiblePath("DraftOrder", "customAttributes", false)).build());
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("OrderLineItemCustomAttributes").withAttribute("other:possiblePaths", possiblePath("LineItem", "customAttributes", false)).build());
            // The draft order line item variant reads customAttributesV2, while the other three
            // read customAttributes.
            resources.add(((ResourceDefinition.Builder)resource.clone()).withName("DraftOrderLineItemCustomAttributes").withAttribute("other:possiblePaths", possiblePath("DraftOrderLineItem", "customAttributesV2", false)).build());
        }
        return resources;
    }

    /**
     * Builds a path attribute. For example, ("Order", "lineItems", true) gives {'path':'/nodes/...
     * on Order/lineItems/edges/node'}, and with false the /edges/node suffix is left off.
     */
    public static String possiblePath(String key, String value, boolean node)
    {
        return "{'path':'/nodes/... on " + key + "/" + value + "" + (node ? "/edges/node" : "") + "'}";
    }

    @Override
    public String getDescription()
    {
        // Returns no description.
        return null;
    }
}
