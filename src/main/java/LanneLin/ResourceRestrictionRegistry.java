/*
 * Keeps a static two-level table that maps a normalized resource name to a normalized column name
 * and then to a RestrictionPolicy. The table is filled once by the static initializer and read by
 * lookupRestriction. createQuery stores the bulk query in the inherited query field. isRestricted
 * and allowsField cast that field back, so createQuery has to run before they are called. Whenever
 * a check here does not decide the answer, the base planner is asked.
 */
package LanneLin;

import java.util.Hashtable;

public class ResourceRestrictionRegistry extends QueryPlanner
{
    /**
     * Each value is itself a Hashtable from a normalized column name to the RestrictionPolicy
     * registered for that column.
     */
    private static final Hashtable restrictionsByResource;

    @Override
    public PlannedQuery createQuery(QueryContext parser) throws ApiException
    {
        // Assigns the inherited query field and also returns the new query.
        return query = new ShopifyBulkQuery(parser);
    }

    static
    {
        restrictionsByResource = new Hashtable();

        // A single policy instance is shared by every registration that uses it.
        RestrictionPolicy RestrictedInPolicy = new RestrictionPolicy(RestrictionPolicy.PolicyLevel.RestrictedIn, 250);

        registerRestriction(RestrictedInPolicy, "OwnerId", "Metafields");
        registerRestriction(RestrictedInPolicy, "ProductId", "ProductOptions");
        // A single call registers the same column and policy for every resource listed.
        registerRestriction(RestrictedInPolicy, "OrderId", "Fulfillments", "Refunds", "FulfillmentEvents");

        registerRestriction(RestrictedInPolicy, "TransactionId", "RefundTransactionFees");
        registerRestriction(RestrictedInPolicy, "RefundId", "RefundDuties");
        registerRestriction(RestrictedInPolicy, "AppInstallationId", "AppSubscriptionLineItems");
        registerRestriction(RestrictedInPolicy, "DraftOrderId", "DraftOrderLineItems", "DraftOrderTaxLines", "DraftOrderCustomAttributes");
        registerRestriction(RestrictedInPolicy, "DraftOrderLineItemId", "DraftOrderLineItemTaxLines", "DraftOrderLineItemCustomAttributesV2");
        registerRestriction(RestrictedInPolicy, "OrderLineItemId", "OrderLineItemDiscountAllocations");
        registerRestriction(RestrictedInPolicy, "FulfillmentId", "FulfillmentTrackingInfo");
        registerRestriction(RestrictedInPolicy, "Id", "Jobs");

        registerRestriction(RestrictedInPolicy, "ResourceId", "DraftOrderLineItemTaxLines", "DraftOrderTaxLines", "OrderTaxLines", "OrderTransactions",
                "OrderCustomAttributes","DraftOrderCustomAttributes", "OrderLineItemCustomAttributes", "DraftOrderLineItemCustomAttributes");

        // Registration order matters. When a resource and column pair is registered twice, the
        // policy from the later call replaces the earlier one.
        registerRestriction(RestrictedInPolicy, "Id", ShopifyBulkConfig.bulkResources );

        // Order resources are restricted in batches of 75
        registerRestriction(new RestrictionPolicy(RestrictionPolicy.PolicyLevel.RestrictedIn, 75), "Id", ShopifyBulkConfig.orderResources);

        RestrictionPolicy UltimatePolicy = new RestrictionPolicy(RestrictionPolicy.PolicyLevel.Ultimate, 1);

        // Ultimate restriction registrations
        registerRestriction(UltimatePolicy, "AppInstallationId", "AppSubscriptions", "AppSubscriptionLineItems");
        registerRestriction(UltimatePolicy, "AbandonedCheckoutPayloadId", "Abandonment", "AbandonmentProductsViewed", "AbandonmentProductsAddedToCart");
        registerRestriction(UltimatePolicy, "HostId", "DiscountEvents", "CompanyEvents" , "CustomerEvents", "OrderEvents", "DraftOrderEvents");
        registerRestriction(UltimatePolicy, "FulfillmentId", "FulfillmentEvents");
        registerRestriction(UltimatePolicy, "ResourceId", "RefundTransactions", "OrderLineItems", "OrderNonFulfillableLineItems");

        registerRestriction(UltimatePolicy, "ProductId", "ProductImages", "ProductResourceFeedbacks");
        registerRestriction(UltimatePolicy, "ArticleId", "ArticleComments");
        registerRestriction(UltimatePolicy, "PublicationId", "PublicationProducts", "PublicationCollections");
        registerRestriction(UltimatePolicy, "CompanyId", "CompanyLocations");
        registerRestriction(UltimatePolicy, "InventoryItemId", "InventoryItemInventoryLevels", "InventoryItemCountryHarmonizedSystemCodes");
        registerRestriction(UltimatePolicy, "DeliveryProfileId", "DeliveryProfileLocationGroupZones", "DeliveryProfileUnassignedLocations");
        registerRestriction(UltimatePolicy, "CollectionId", "CollectionProducts");
        registerRestriction(UltimatePolicy, "OrderId", "OrderDiscountApplications");
        registerRestriction(UltimatePolicy, "SellingPlanGroupId", "SellingPlanGroupSellingPlans");
        registerRestriction(UltimatePolicy, "ReturnId", "ReturnLineItems");
        registerRestriction(UltimatePolicy, "RefundId", "RefundLineItems");
        registerRestriction(UltimatePolicy, "OrdersId", "Returns");
    }

    @Override
    protected boolean isRestricted(TablePlan tablePlan)
    {
        try
        {
            // The condition reduces to two cases: the query has no nested paths, or its path
            // matched. In either case, a fetched count of 100 against a limit of 100 counts as
            // restricted. If any step throws, the base class decides instead.
            if((!((ShopifyBulkQuery)query).hasNestedPaths()) || (((ShopifyBulkQuery)query).hasNestedPaths() && ((ShopifyBulkQuery)query).isPathMatched()))
            {
                if(query.getFetchedCount() >= tablePlan.getLimit().toInt(-1))
                {
                    return true;
                }
            }
        }
        catch (Exception e) { }

        return super.isRestricted(tablePlan);
    }

    @Override
    protected boolean allowsField(FieldReference field)
    {
        // Once the query has found records, no field is allowed.
        if(((ShopifyBulkQuery)query).isRecordsFound())
        {
            return false;
        }
        return super.allowsField(field);
    }

    @Override
    protected Object lookupRestriction(TableName tableName, String columnName)
    {
        Object result = null;
        // Both names are normalized the same way as at registration. If nothing is found, the base
        // class is asked with the normalized column name.
        String resource = ConnectorUtils.normalize(tableName.getTable());
        String columnKey = ConnectorUtils.normalize(columnName);

        if(restrictionsByResource.containsKey(resource))
        {
            Hashtable table = (Hashtable)restrictionsByResource.get(resource);
            if(table.containsKey(columnKey))
            {
                result = table.get(columnKey);
            }
        }
        // A Hashtable cannot hold null values, so result is null only when the resource or the
        // column was not registered.
        return (result != null) ? result : super.lookupRestriction(tableName, columnKey);
    }

    private static void registerRestriction(RestrictionPolicy restrictionPolicy, String column, String... resources)
    {
        // Column and resource names are normalized in the same way as in lookupRestriction, so the
        // stored keys match lookups.
        column = ConnectorUtils.normalize(column);
        for(String resource : resources)
        {
            resource = ConnectorUtils.normalize(resource);
            Hashtable table = (Hashtable)restrictionsByResource.get(resource);
            if(table == null)
            {
                table = new Hashtable();
            }

            table.put(column, restrictionPolicy);
            // Putting the table back matters only when it was just created. For an existing table
            // it stores the same object again. A repeated column replaces its earlier policy.
            restrictionsByResource.put(resource, table);
        }
    }
}
