/*
 * Adapts QueryAnalyzer to COUNT queries backed by a CountQueryState. Two static tables map
 * lowercase table names to filter columns, and buildResourcePolicy ranks a table and column filter
 * as Ultimate with no limit, RestrictedIn with a limit of 250, or None. initialize must run first:
 * it creates the query state and turns on filter-collect mode only for the metafields table.
 * handleCountFunction then sets count-only mode for COUNT(*) on countable tables, and
 * checkSelectItem tries each select item in that mode, falling back to base handling and Partial
 * support when the count query cannot take it.
 */
package LanneLin;

import java.util.Hashtable;

/**
 * Specializes the base class functionality to implement Shopify-specific behavior for count queries.
 */
public class ShopifyCountQuery extends QueryAnalyzer
{
    /**
     * A table may appear here and in restrictedFilters with different columns: for example,
     * fulfillments by fulfillmentorderid ranks Ultimate, while fulfillments by orderid ranks
     * RestrictedIn.
     */
    public static final Hashtable<String, String[]> ultimateFilters = new Hashtable<String, String[]>();
    /**
     * Entries here are given RestrictedIn with a limit of 250 by buildResourcePolicy.
     */
    public static final Hashtable<String, String[]> restrictedFilters = new Hashtable<String, String[]>();
    static
    {
        ultimateFilters.put("fulfillmentservices", new String[] { "id" });
        ultimateFilters.put("marketingevents", new String[] { "id" });
        ultimateFilters.put("ordertransactions", new String[] { "orderid" });
        ultimateFilters.put("refundtransactions", new String[] { "orderid" });
        ultimateFilters.put("refundadjustments", new String[] { "orderid" });
        ultimateFilters.put("fulfillmentorders", new String[] { "orderid" });
        ultimateFilters.put("orderrisks", new String[] { "orderid" });

        ultimateFilters.put("payouttransactions", new String[] { "payoutid" });

        ultimateFilters.put("discountcodes", new String[] { "priceruleid" });
        ultimateFilters.put("articles", new String[] { "blogid" });
        ultimateFilters.put("assets", new String[] { "themeid" });
        ultimateFilters.put("productimages", new String[] { "productid" });
        ultimateFilters.put("metafields", new String[] { "id", "ownerid", "ownerresource" });
        ultimateFilters.put("redirects", new String[] { "id" });
        ultimateFilters.put("events", new String[] { "id" });
        ultimateFilters.put("locations", new String[] { "id" });
        ultimateFilters.put("collects", new String[] { "id" });
        ultimateFilters.put("blogs", new String[] { "id", "handle" });
        ultimateFilters.put("pages", new String[] { "title", "handle" });
        ultimateFilters.put("collectionlistings", new String[] { "id" });
        ultimateFilters.put("productresourcefeedbacks", new String[] { "productid" });
        ultimateFilters.put("carrierservices", new String[] { "id" });
        ultimateFilters.put("fulfillments", new String[] { "fulfillmentorderid" });
        ultimateFilters.put("productlistings", new String[] { "handle" });
        ultimateFilters.put("customcollections", new String[] { "title", "productid" });

        restrictedFilters.put("productlistings", new String[] { "productid" });
        restrictedFilters.put("assignedfulfillmentorders", new String[] { "id" });
        restrictedFilters.put("customcollections", new String[] { "id", "handle" });
        restrictedFilters.put("customeraddresses", new String[] { "customerid" });
        restrictedFilters.put("customers", new String[] { "id" });
        restrictedFilters.put("discountapplications", new String[] { "orderid" });
        restrictedFilters.put("draftorders", new String[] { "id" });
        restrictedFilters.put("fulfillments", new String[] { "orderid" });
        restrictedFilters.put("noteattributes", new String[] { "orderid" });
        restrictedFilters.put("orderdiscountcodes", new String[] { "orderid" });
        restrictedFilters.put("orderitemproperties", new String[] { "orderid" });
        restrictedFilters.put("orderitemdiscountallocations", new String[] { "orderid" });
        restrictedFilters.put("orders", new String[] { "id" });
        restrictedFilters.put("orderitems", new String[] { "orderid" });
        restrictedFilters.put("draftorderitems", new String[] { "draftorderid" });
        restrictedFilters.put("draftorderitemproperties", new String[] { "draftorderid" });
        restrictedFilters.put("draftorderitemtaxlines", new String[] { "draftorderid" });
        restrictedFilters.put("products", new String[] { "id" });
        restrictedFilters.put("productvariants", new String[] { "id" });
        restrictedFilters.put("refunds", new String[] { "orderid" });
        restrictedFilters.put("shippingitems", new String[] { "orderid" });
        restrictedFilters.put("smartcollections", new String[] { "id" });
        restrictedFilters.put("taxitems", new String[] { "orderid" });
        restrictedFilters.put("inventorylevels", new String[] { "inventoryitemid" });
        restrictedFilters.put("inventoryitems", new String[] { "id" });
    }

    public static boolean matchesFilter(Hashtable<String, String[]> filters, String fTable, String fCol)
    {
        // Keys are stored lowercase, so the table name is lowered before the lookup; a null table
        // name throws NullPointerException.
        fTable = fTable.toLowerCase();
        return filters.containsKey(fTable) && ConnectorUtils.contains(filters.get(fTable), fCol, true);
    }

    @Override
    public void initialize()
    {
        query = new CountQueryState(connection);
        ((CountQueryState) query).setFilterCollectMode(ConnectorUtils.equalsIgnoreCase(context.getStatement().getSelect().getTableName(), "metafields"));
    }

    @Override
    protected Object buildResourcePolicy(TableName table, String selCol)
    {
        String fTable = table.getName();

        int limit = -1;
        RestrictionPolicy.PolicyLevel filterType = RestrictionPolicy.PolicyLevel.None;

        // Checked in this order, so ultimateFilters wins if a pair were in both: orders with id
        // gives RestrictedIn and 250, metafields with ownerid gives Ultimate and -1, and anything
        // else gives None and -1.
        if (matchesFilter(ultimateFilters, fTable, selCol))
            filterType = RestrictionPolicy.PolicyLevel.Ultimate;
        else if (matchesFilter(restrictedFilters, fTable, selCol))
        {
            limit = 250;
            filterType = RestrictionPolicy.PolicyLevel.RestrictedIn;
        }

        return new RestrictionPolicy(filterType, limit);
    }

    /**
     * A COUNT with a single argument marks the query as count-only when that argument is a star expression.
     */
    @Override
    protected boolean handleCountFunction(SelectItem countParam)
    {
        // Items other than a COUNT function call are left to the base class.
        if (!(countParam instanceof FunctionCall && ConnectorUtils.equalsIgnoreCase(countParam.getName(), "COUNT")))
            return super.handleCountFunction(countParam);

        // Nothing is handled when there is no query state, the table has no entry in
        // CountableResources.countPaths, or COUNT has other than one argument, as in COUNT(a, b).
        if (query == null || !CountableResources.countPaths.containsKey(ConnectorUtils.normalize(query.getTableName()))
            || ((FunctionCall) countParam).getArguments().size() != 1)
            return false;

        // COUNT(*) sets count-only and is handled; COUNT(id) clears count-only and is not handled.
        final ValueExpression argument = (ValueExpression) ((FunctionCall) countParam).getArguments().get(0);
        ((CountQueryState) query).setCountOnly(argument instanceof WildcardExpression);

        return argument instanceof WildcardExpression;
    }

    @Override
    protected boolean checkSelectItem(ValueExpression si)
    {
        // With no query state nothing is handled.
        if (query == null)
            return false;

        final CountQueryState shopifyQuery = (CountQueryState) query;

        boolean handled = false;

        if (shopifyQuery.isCountOnly())
        {
            try
            {
                // Exceptions from addSelectItem count as not handled.
                handled = query.addSelectItem(si, null, false);
            }
            catch (Exception ignored)
            {
            }

            if (!handled)
            {
                // The first COUNT in the select list is marked unsupported, support drops to
                // Partial, and count-only is cleared so that later items skip this branch.
                markUnsupported(context.getStatement().getSelect().findFunctions("COUNT", null).get(0), ClauseType.SelectListItem);
                setSupportLevel(SupportLevel.Partial);

                shopifyQuery.setCountOnly(false);
            }
        }

        // Items the count query did not take, and all items when count-only is off, go through the
        // base check.
        if (!handled)
            handled = super.checkSelectItem(si);

        // In filter-collect mode each item also calls collectDeferredFilters; a false result marks
        // the WHERE clause unsupported and reports the item as not handled, even if it was
        // accepted.
        if (shopifyQuery.isFilterCollectMode() && !shopifyQuery.collectDeferredFilters())
        {
            markUnsupportedClause(ClauseType.Where);
            handled = false;
        }

        return handled;
    }

}
