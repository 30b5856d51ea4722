/*
 * Registers connection schemas by name, each with a settings map built from SchemaSetting keys:
 * one REST settings object is registered under two names, and two GraphQL objects are registered
 * under one name each. The two GraphQL objects carry identical settings except their pseudo-column
 * lists, so each needs its own object. Every map is filled completely before its addSchema call.
 * getSchemaName supplies the requested schema from the connection's "schema" property, normalized.
 */
package LanneLin;

public class ShopifySchemaConfig extends SchemaConfigBase {

    /**
     * Overrides the base hook; builds three settings maps and makes four addSchema calls in total.
     */
    @Override
    public void registerSchemas() {

        // Settings for the REST schemas; this one object is passed for both REST names below, so
        // any entry put here applies to both.
        SchemaSettings rest2023 = new SchemaSettings();

        // The REST date pattern ends with a space and a zone field after the seconds, unlike the
        // GraphQL patterns, which have no zone part; it is a one-element array, so further
        // patterns can be appended.
        rest2023.put(SchemaSetting.PreferredDateFormats, new String[] { "yyyy-MM-dd'T'HH:mm:ss ZZZZ" });
        rest2023.put(SchemaSetting.NormalizationOptions, Normalization.DEFAULT);
        // FlexibleSchema and AllowMultipleSchemas are true and this alias-prefix flag false, all
        // given as boxed Booleans.
        rest2023.put(SchemaSetting.ADOOpsTableAliasAsPrefix, Boolean.valueOf(false));
        // UseOAuth holds the string "*" rather than a Boolean; both GraphQL maps use the same
        // value.
        rest2023.put(SchemaSetting.UseOAuth, "*");
        rest2023.put(SchemaSetting.FlexibleSchema, Boolean.valueOf(true));
        // KeyProperties is an array of property names, while XAuthProperties on the next line is
        // one comma-separated string; keep each in its own form.
        rest2023.put(SchemaSetting.KeyProperties, new String[] { "ShopUrl" });
        rest2023.put(SchemaSetting.XAuthProperties, "AppId,Password,AccessToken");
        // REST and GraphQL maps use different capability criteria constants.
        rest2023.put(SchemaSetting.SQLCapabilityCriteria, SqlCapabilityCriteria.REST_CRITERIA);
        // Each entry is Table.Column; the trailing comma after the last entry is legal in a Java
        // array initializer, so lines can be added or removed freely.
        rest2023.put(SchemaSetting.PseudoColumns, new String[] {

            "Customers.Password",
            "Customers.PasswordConfirmation",
            "Customers.SendEmailWelcome",
            "Customers.SendEmailInvite",

            "DraftOrders.UseCustomerDefaultAddress",

            "Fulfillments.FulfillmentOrderId",

            "InventoryLevels.RelocateIfNecessary",
            "InventoryLevels.DisconnectIfNecessary",

            "Orders.Status",

            "OrderTransactions.TransactionItemAmount",
            "OrderTransactions.TransactionItemGateway",
            "OrderTransactions.TransactionItemKind",
            "OrderTransactions.TransactionItemStatus",
            "OrderTransactions.TransactionItemParentId",
            "OrderTransactions.TransactionItemSource",
            "OrderTransactions.UpdatedAt",

            "PriceRules.Published",
            "PriceRules.MetafieldsGlobalTitleTag",
            "PriceRules.MetafieldsGlobalDescriptionTag",

            "ProductImages.FileName",
            "ProductImages.Attachment",

            "Refunds.Restock",
            "Refunds.Notify",
            "Refunds.DiscrepancyReason",
            "Refunds.ShippingAmount",
            "Refunds.ShippingFullRefund",
            "Refunds.CalculateRefund",

            "Products.Published",
            "Products.MetafieldsGlobalTitleTag",
            "Products.MetafieldsGlobalDescriptionTag",

            "Events.OrderId",
            "Events.ProductId",

            "OrdersItems.Type",
            "OrdersItems.Status",

            "RefundsItems.Status",

        });
        // Class objects, not instances, are stored for query evaluation and for the update and
        // delete key-column providers; the GraphQL maps set no key-column providers.
        rest2023.put(SchemaSetting.QueryEvaluation, ShopifyCountQuery.class);
        rest2023.put(SchemaSetting.UpdateQueryKeyColumnProvider, RestUpdateKeyColumnProvider.class);
        rest2023.put(SchemaSetting.DeleteQueryKeyColumnProvider, RestDeleteKeyColumnProvider.class);
        // Most entries are Table=Column pairs naming UpdatedAt; OrderUpdatedAt, ProductUpdatedAt
        // and CustomerUpdatedAt are bare column names with no table part, and Metafields=UpdatedAt
        // follows them.
        rest2023.put(SchemaSetting.ReplicationTimeCheckColumns, new String[] {

            "DiscountCodes=UpdatedAt",
            "SmartCollections=UpdatedAt",
            "CollectionListings=UpdatedAt",
            "CustomCollections=UpdatedAt",
            "PriceRules=UpdatedAt",
            "DraftOrders=UpdatedAt",
            "Customers=UpdatedAt",
            "Orders=UpdatedAt",
            "Products=UpdatedAt",
            "AbandonedCheckouts=UpdatedAt",
            "OrderTransactions=UpdatedAt",

            "OrderUpdatedAt",
            "ProductUpdatedAt",
            "CustomerUpdatedAt",
            "Metafields=UpdatedAt",

        });

        rest2023.put(SchemaSetting.AllowMultipleSchemas, Boolean.valueOf(true));

        // Only COUNT is listed; further function names go in this array.
        rest2023.put(SchemaSetting.ServerSideFunctions, new String[] {

            "COUNT",

        });

        // Both REST names receive the same settings object, so they are configured identically.
        addSchema("rest-2023-04", rest2023);
        addSchema("rest-2023-07", rest2023);

        // First GraphQL map; compared with REST it adds ExpandAsteriskColumn and
        // CustomizedCapabilities and omits the alias-prefix, flexible-schema, key-property,
        // replication, server-function and key-column-provider entries.
        SchemaSettings graphql2023 = new SchemaSettings();

        // No zone field in this pattern, unlike the REST one.
        graphql2023.put(SchemaSetting.PreferredDateFormats, new String[] { "yyyy-MM-dd'T'HH:mm:ss" });

        graphql2023.put(SchemaSetting.AllowMultipleSchemas, Boolean.valueOf(true));

        // ExpandAsteriskColumn appears only in the GraphQL maps.
        graphql2023.put(SchemaSetting.ExpandAsteriskColumn, Boolean.valueOf(true));

        graphql2023.put(SchemaSetting.UseOAuth, "*");
        graphql2023.put(SchemaSetting.XAuthProperties, "AppId,Password,AccessToken");

        graphql2023.put(SchemaSetting.NormalizationOptions, Normalization.DEFAULT);
        graphql2023.put(SchemaSetting.SQLCapabilityCriteria, SqlCapabilityCriteria.GRAPHQL_CRITERIA);

        // This list holds seven entries absent from the later GraphQL list:
        // AppSubscriptions.LineItem, DraftOrders.DraftOrderLineItems,
        // InventoryItems.InventoryItemCountryHarmonizedSystemCodes,
        // Publications.PublishablesToRemove, Returns.ReturnLineItems,
        // SellingPlanGroups.SellingPlansToCreate and Refunds.RefundLineItems.
        graphql2023.put(SchemaSetting.PseudoColumns, new String[] {

            "AppSubscriptions.LineItem",

            "Catalogs.CompanyLocationIds",

            "DiscountsAutomaticBasic.AppliesOnEachItem",
            "DiscountsAutomaticBasic.DiscountAmount",
            "DiscountsAutomaticBasic.ProductsToAdd",
            "DiscountsAutomaticBasic.ProductsToRemove",
            "DiscountsAutomaticBasic.MinimumQuantity",
            "DiscountsAutomaticBasic.MinimumSubtotal",

            "DiscountsAutomaticBxgy.AppliesOnEachItem",
            "DiscountsAutomaticBxgy.DiscountOnQuantity",
            "DiscountsAutomaticBxgy.DiscountPercentage",
            "DiscountsAutomaticBxgy.AppliesOnEachItemToBuy",
            "DiscountsAutomaticBxgy.DiscountAmountToBuy",
            "DiscountsAutomaticBxgy.ProductsToAdd",
            "DiscountsAutomaticBxgy.ProductsToRemove",
            "DiscountsAutomaticBxgy.ProductsBuysToAdd",
            "DiscountsAutomaticBxgy.ProductsBuysToRemove",

            "DiscountsCodeApp.Code",
            "DiscountsCodeApp.AddAllCustomers",
            "DiscountsCodeApp.CustomersToAdd",
            "DiscountsCodeApp.CustomersToRemove",
            "DiscountsCodeApp.CustomerSegmentsToAdd",
            "DiscountsCodeApp.CustomerSegmentsToRemove",

            "DiscountsCodeBasic.Code",
            "DiscountsCodeBasic.AppliesOnEachItem",
            "DiscountsCodeBasic.DiscountAmount",
            "DiscountsCodeBasic.ProductsToAdd",
            "DiscountsCodeBasic.ProductsToRemove",
            "DiscountsCodeBasic.AddAllCustomers",
            "DiscountsCodeBasic.CustomersToAdd",
            "DiscountsCodeBasic.CustomersToRemove",
            "DiscountsCodeBasic.CustomerSegmentsToAdd",
            "DiscountsCodeBasic.CustomerSegmentsToRemove",

            "DiscountsCodeBxgy.Code",
            "DiscountsCodeBxgy.AppliesOnEachItem",
            "DiscountsCodeBxgy.DiscountOnQuantity",
            "DiscountsCodeBxgy.DiscountPercentage",
            "DiscountsCodeBxgy.AppliesOnEachItemToBuy",
            "DiscountsCodeBxgy.DiscountAmountToBuy",
            "DiscountsCodeBxgy.ProductsToAdd",
            "DiscountsCodeBxgy.ProductsToRemove",
            "DiscountsCodeBxgy.ProductsBuysToAdd",
            "DiscountsCodeBxgy.ProductsBuysToRemove",
            "DiscountsCodeBxgy.AddAllCustomers",
            "DiscountsCodeBxgy.CustomersToAdd",
            "DiscountsCodeBxgy.CustomersToRemove",
            "DiscountsCodeBxgy.CustomerSegmentsToAdd",
            "DiscountsCodeBxgy.CustomerSegmentsToRemove",

            "DraftOrders.DraftOrderLineItems", 

            "Fulfillments.FulfillmentOrderIds", 

            "InventoryItems.InventoryItemCountryHarmonizedSystemCodes",

            "Publications.DefaultState",
            "Publications.PublishablesToAdd",
            "Publications.PublishablesToRemove",

            "Returns.ReturnLineItems",

            "SellingPlanGroups.SellingPlansToCreate",
            "SellingPlanGroups.SellingPlansToUpdate",
            "SellingPlanGroups.SellingPlansToDelete",
            "SellingPlanGroups.ProductIds",
            "SellingPlanGroups.ProductVariantIds",

            "Products.VariantPrice",
            "Products.VariantTaxable",
            "Products.VariantRequiresShipping",

            "ProductVariants.Options",

            "OrderTransactions.Amount",
            "OrderTransactions.Currency",

            "Refunds.RefundLineItems",

            "RefundTransactions.Amount",
            "RefundTransactions.Currency",

        });
        // Both GraphQL maps use the same evaluation and capability classes; the REST map uses a
        // different evaluation class.
        graphql2023.put(SchemaSetting.QueryEvaluation, ResourceRestrictionRegistry.class);
        graphql2023.put(SchemaSetting.CustomizedCapabilities, GraphQLCapabilities.class);

        // Registered under one name only; it is not reused for the later GraphQL name.
        addSchema("graphql-2023-04", graphql2023);

        // This second GraphQL map repeats every setting of the first one line for line; only the
        // pseudo-column list differs, so a change to a shared setting has to be made in both
        // places.
        SchemaSettings graphql2023_07 = new SchemaSettings();

        graphql2023_07.put(SchemaSetting.PreferredDateFormats, new String[] { "yyyy-MM-dd'T'HH:mm:ss" });

        graphql2023_07.put(SchemaSetting.AllowMultipleSchemas, Boolean.valueOf(true));

        graphql2023_07.put(SchemaSetting.ExpandAsteriskColumn, Boolean.valueOf(true));

        graphql2023_07.put(SchemaSetting.UseOAuth, "*");
        graphql2023_07.put(SchemaSetting.XAuthProperties, "AppId,Password,AccessToken");

        graphql2023_07.put(SchemaSetting.NormalizationOptions, Normalization.DEFAULT);
        graphql2023_07.put(SchemaSetting.SQLCapabilityCriteria, SqlCapabilityCriteria.GRAPHQL_CRITERIA);

        // Same as the earlier GraphQL list minus the seven entries noted there; the remaining
        // entries keep the same order.
        graphql2023_07.put(SchemaSetting.PseudoColumns, new String[] {

            "Catalogs.CompanyLocationIds",

            "DiscountsAutomaticBasic.AppliesOnEachItem",
            "DiscountsAutomaticBasic.DiscountAmount",
            "DiscountsAutomaticBasic.ProductsToAdd",
            "DiscountsAutomaticBasic.ProductsToRemove",
            "DiscountsAutomaticBasic.MinimumQuantity",
            "DiscountsAutomaticBasic.MinimumSubtotal",

            "DiscountsAutomaticBxgy.AppliesOnEachItem",
            "DiscountsAutomaticBxgy.DiscountOnQuantity",
            "DiscountsAutomaticBxgy.DiscountPercentage",
            "DiscountsAutomaticBxgy.AppliesOnEachItemToBuy",
            "DiscountsAutomaticBxgy.DiscountAmountToBuy",
            "DiscountsAutomaticBxgy.ProductsToAdd",
            "DiscountsAutomaticBxgy.ProductsToRemove",
            "DiscountsAutomaticBxgy.ProductsBuysToAdd",
            "DiscountsAutomaticBxgy.ProductsBuysToRemove",

            "DiscountsCodeApp.Code",
            "DiscountsCodeApp.AddAllCustomers",
            "DiscountsCodeApp.CustomersToAdd",
            "DiscountsCodeApp.CustomersToRemove",
            "DiscountsCodeApp.CustomerSegmentsToAdd",
            "DiscountsCodeApp.CustomerSegmentsToRemove",

            "DiscountsCodeBasic.Code",
            "DiscountsCodeBasic.AppliesOnEachItem",
            "DiscountsCodeBasic.DiscountAmount",
            "DiscountsCodeBasic.ProductsToAdd",
            "DiscountsCodeBasic.ProductsToRemove",
            "DiscountsCodeBasic.AddAllCustomers",
            "DiscountsCodeBasic.CustomersToAdd",
            "DiscountsCodeBasic.CustomersToRemove",
            "DiscountsCodeBasic.CustomerSegmentsToAdd",
            "DiscountsCodeBasic.CustomerSegmentsToRemove",

            "DiscountsCodeBxgy.Code",
            "DiscountsCodeBxgy.AppliesOnEachItem",
            "DiscountsCodeBxgy.DiscountOnQuantity",
            "DiscountsCodeBxgy.DiscountPercentage",
            "DiscountsCodeBxgy.AppliesOnEachItemToBuy",
            "DiscountsCodeBxgy.DiscountAmountToBuy",
            "DiscountsCodeBxgy.ProductsToAdd",
            "DiscountsCodeBxgy.ProductsToRemove",
            "DiscountsCodeBxgy.ProductsBuysToAdd",
            "DiscountsCodeBxgy.ProductsBuysToRemove",
            "DiscountsCodeBxgy.AddAllCustomers",
            "DiscountsCodeBxgy.CustomersToAdd",
            "DiscountsCodeBxgy.CustomersToRemove",
            "DiscountsCodeBxgy.CustomerSegmentsToAdd",
            "DiscountsCodeBxgy.CustomerSegmentsToRemove",

            "Fulfillments.FulfillmentOrderIds", 

            "Publications.DefaultState",
            "Publications.PublishablesToAdd",

            "SellingPlanGroups.SellingPlansToUpdate",
            "SellingPlanGroups.SellingPlansToDelete",
            "SellingPlanGroups.ProductIds",
            "SellingPlanGroups.ProductVariantIds",

            "Products.VariantPrice",
            "Products.VariantTaxable",
            "Products.VariantRequiresShipping",

            "ProductVariants.Options",

            "OrderTransactions.Amount",
            "OrderTransactions.Currency",

            "RefundTransactions.Amount",
            "RefundTransactions.Currency",

        });
        graphql2023_07.put(SchemaSetting.QueryEvaluation, ResourceRestrictionRegistry.class);
        graphql2023_07.put(SchemaSetting.CustomizedCapabilities, GraphQLCapabilities.class);

        // Last registration; registerSchemas has now made four addSchema calls.
        addSchema("graphql-2023-07", graphql2023_07);

    }

    /**
     * Overrides the base lookup, taking the name from the connection's "schema" property rather
     * than a fixed value, after passing it through ConnectorUtils.normalize.
     */
    @Override
    protected String getSchemaName() {

        return ConnectorUtils.normalize(getConnectionProperties().getProperty("schema"));

    }

}
