/*
 * Picks, for a table name, at most one c for that table. A static map built on first construction
 * gives fixed answers for known child tables. Other tables fall through to special cases for bulk
 * resources, Metafields and the abandonment tables. For bulk relation types, the a override first
 * saves the query's WHERE, ORDER BY and LIMIT as text, and resolveRelation later attaches that
 * text to the c it builds for a bulk table.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;

public class RelatedResourceQuery extends uoe
{
  /**
   * Static, so every instance shares it; keys are normalized child table names.
   */
  public static Hashtable<String, c> relationMap;
  /**
   * Written only by the a override and read by resolveRelation. It starts empty and keeps its last
   * value across later calls on the same instance.
   */
  private String whereClause = "";

  public RelatedResourceQuery(GraphQLConnection connection, khb resultSet)
  {
    super(connection, resultSet);
    initRelations();
  }

  @Override
  public void b(qjb statement) throws ApiException
  {
    // The base handling runs first; anything new cwe().a(...) throws afterwards is ignored, so it
    // cannot fail the call.
    super.b(statement);

    try
    {
      new cwe().a(statement.a());
    }
    catch (Exception ex) {
    }
  }

  @Override
  public void a(SelectQuery query, String resourceName, String relationName, String relationType, String id)
    throws ApiException
  {
    // Only relation types listed in ShopifyBulkConfig.bulkResources take this branch.
    if (ConnectorUtils.contains(ShopifyBulkConfig.bulkResources, relationType, true)) {
      ValueExpression where = query.getWhere();
      // A where whose left side is the Id column, matched ignoring case and with any operator,
      // returns before super.a runs. In that case neither the saved tail nor the base handling
      // happens.
      if ((where instanceof Comparison) && (((Comparison) where).getLeft() instanceof ColumnReference) && (ConnectorUtils.equalsIgnoreCase(((ColumnReference) ((Comparison) where).getLeft()).getColumnName(), "Id"))) {
        return;
      }
      // Saves the rendered tail for resolveRelation to attach to a bulk table's c.
      this.whereClause = buildQueryTail(query);
    }

    super.a(query, resourceName, relationName, relationType, id);
  }

  @Override
  public ArrayList<c> c(String table, String alias) throws ApiException {
    ArrayList list = new ArrayList();

    // When ConnectorUtils.toBoolean reports UseBulkApi, the result is always an empty list.
    if (ConnectorUtils.toBoolean(this.c.getProperty("UseBulkApi"), false)) {
      return list;
    }
    // At most one entry is added, so the list holds zero or one element.
    c rel = resolveRelation(table, alias);
    if (rel != null) {
      list.add(rel);
    }
    return list;
  }

  /**
   * Each part is added only if it renders non-empty, and a part whose rendering throws is left out
   * while the other parts still appear. Example: a rendered where of Status = 'open', no ORDER BY
   * and limit 10 give " WHERE Status = 'open' LIMIT 10".
   */
  private String buildQueryTail(SelectQuery stmt)
  {
    StringBuilder sb = new StringBuilder();

    String where = null;

    try {
      where = bkb.c().b(stmt.getWhere());
      if (!ConnectorUtils.isEmpty(where)) {
        sb.append(" WHERE ").append(where);
      }
    }
    catch (Exception ex)
    {
    }

    where = null;
    try
    {
      where = bkb.c().f(stmt.getOrderBy());
      if (!ConnectorUtils.isEmpty(where)) {
        sb.append(" ORDER BY ").append(where);
      }
    }
    catch (Exception ex)
    {
    }

    // A limit of -1 or less means none; a limit of 0 still appends LIMIT 0.
    int limit = stmt.getLimit();
    if (limit > -1) {
      sb.append(" LIMIT ").append(limit);
    }

    return sb.toString();
  }

  private c resolveRelation(String tableName, String alias)
    throws ApiException
  {
    // Normalized the same way as the keys that register stores, so lookups match them.
    tableName = ConnectorUtils.normalize(tableName);

    // The static map takes precedence over every case below.
    c rel = relationMap.get(tableName);
    if (rel != null) {
      return rel;
    }

    if (ConnectorUtils.contains(ShopifyBulkConfig.bulkResources, tableName, true)) {
      // For a bulk table, Id is used on both sides with the table's own name, and the tail saved
      // by the a override is passed as the fourth value.
      return new c("Id", tableName, "Id", this.whereClause);
    }if (ConnectorUtils.equalsIgnoreCase("Metafields", tableName))
    {
      // hasIdEqualsFilter throws when no OwnerResource filter exists, so a Metafields query
      // without one fails here. An Id = filter skips the owner lookup and yields null.
      if (!hasIdEqualsFilter(alias))
      {
        QueryFilter col = findColumnDef(alias, "ownerresource");

        String owner = null;
        if ((col != null) && (col.getValue() != null)) {
          // The filter's value is looked up in CountableResources.resourceNames; an unknown value
          // leaves owner null and the method returns null. A value that maps to Products would
          // give OwnerId paired with Products and Id.
          owner = CountableResources.resourceNames.get(col.getValue());
        }

        if (!ConnectorUtils.isEmpty(owner)) {
          return new c("OwnerId", owner, "Id");
        }
      }
      return null;
    }

    // Only Abandonment and its two child tables continue past here; every other table gets null.
    boolean abandonmentChild = ConnectorUtils.contains(new String[] { "AbandonmentProductsViewed", "AbandonmentProductsAddedToCart" }, tableName, true);
    if (!ConnectorUtils.equalsIgnoreCase("Abandonment", tableName) && !abandonmentChild) {
      return null;
    }

    // Without an explicit id filter, restrict to the payloads of all abandoned checkouts
    boolean found = (findColumnDef(alias, "AbandonedCheckoutPayloadId") == null) && !abandonmentChild
      ? findColumnDef(alias, "Id") != null
      : findColumnDef(alias, "AbandonmentId") != null;
    // For Abandonment with no AbandonedCheckoutPayloadId filter, an Id filter ends the lookup. For
    // the child tables, or when that payload filter exists, an AbandonmentId filter ends it
    // instead. Example: AbandonmentProductsViewed with an AbandonmentId filter gives null, and
    // without one the all-checkouts filter is built.
    if (found) {
      return null;
    }

    // Only the column and the IN filter are given here; both other values are null.
    return new c("AbandonedCheckoutPayloadId", null, null, buildAbandonedFilter());
  }

  private boolean hasIdEqualsFilter(String tableName) throws ApiException {
    boolean idEquals = false;
    // A query on this table fails with "Column OwnerResource is required" unless OwnerResource
    // passes the inherited b check.
    if (!b(tableName, "ownerresource")) {
      throw ErrorFactory.create("", 
        "Column {0} is required", 
        new Object[] { "OwnerResource" });
    }
    // findColumnDef runs only after b accepts the id column, and only the EQUAL operator counts;
    // any other operator returns false.
    if ((b(tableName, "id")) && 
      (findColumnDef(tableName, "id").getOperator() == FilterOperator.EQUAL))
    {
      idEquals = true;
    }
    return idEquals;
  }

  private String buildAbandonedFilter() throws ApiException
  {
    StringBuilder ids = new StringBuilder();
    Hashtable properties = new Hashtable();
    // The schema property is "Rest-" followed by the version that ShopifyApiHelper.getApiVersion
    // returns for this.c.
    String schema = "Rest-" + ShopifyApiHelper.getApiVersion(this.c);
    properties.put("schema", schema);
    String sql = "SELECT Id FROM AbandonedCheckouts";
    for (DataRecord r : ShopifyApiHelper.fetchRows(this.c, properties, sql)) {
      if (ids.length() > 0) {
        ids.append(", ");
      }
      ids.append("'").append("gid://shopify/AbandonedCheckout/").append(r.get("Id")).append("'");
    }

    return " WHERE AbandonedCheckoutPayloadId IN (" + ids + ")";
  }

  private QueryFilter findColumnDef(String tableName, String colName) {
    // A null column name becomes empty before it is normalized.
    colName = ConnectorUtils.normalize(ConnectorUtils.coalesce(colName, ""));

    String key = a(tableName, colName);
    // The key built from table and column is tried first, and the bare column name serves as the
    // fallback.
    return d_2.get(key) != null ? 
      d_2.get(key) : 
      d_2.get(colName);
  }

  private void initRelations()
  {
    // Only the first call fills the map, so the map is built once for the class rather than once
    // per instance.
    if (relationMap != null) {
      return;
    }
    relationMap = new Hashtable();

    // Each register call shares one c among all of its listed tables.
    register(new c("ProductId", "Products", "Id"), new String[] { "ProductImages", 
      "ProductOptions", 
      "ProductResourceFeedbacks" });

    register(new c("OrderId", "Orders", "Id"), new String[] { "Fulfillments", 
      "Refunds", 
      "OrderDiscountApplications" });

    register(new c("FulfillmentId", "Fulfillments", "Id"), new String[] { "FulfillmentEvents", 
      "FulfillmentTrackingInfo" });

    register(new c("ArticleId", "Articles", "Id"), new String[] { "ArticleComments" });

    register(new c("DeliveryProfileId", "DeliveryProfiles", "Id"), new String[] { "DeliveryProfileLocationGroupZones" });

    register(new c("SellingPlanGroupId", "SellingPlanGroups", "Id"), new String[] { "SellingPlanGroupSellingPlans" });

    // Here the third value is AppInstallationId, not the Id used by every other entry.
    register(new c("AppInstallationId", "AppSubscriptions", "AppInstallationId"), new String[] { "AppSubscriptionLineItems" });

    // Same values as the earlier DeliveryProfiles entry, but a separate c object.
    register(new c("DeliveryProfileId", "DeliveryProfiles", "Id"), new String[] { "DeliveryProfileUnassignedLocations" });

    register(new c("CollectionId", "Collections", "Id"), new String[] { "CollectionProducts" });

    register(new c("DraftOrderId", "DraftOrders", "Id"), new String[] { "DraftOrderLineItems" });

    register(new c("OrderLineItemId", "OrderLineItems", "Id"), new String[] { "OrderLineItemDiscountAllocations" });

    register(new c("CompanyId", "Companies", "Id"), new String[] { "CompanyLocations" });

    register(new c("InventoryItemId", "InventoryItems", "Id"), new String[] { "InventoryItemCountryHarmonizedSystemCodes", 
      "InventoryItemInventoryLevels" });

    register(new c("PublicationId", "Publications", "Id"), new String[] { "PublicationCollections", "PublicationProducts" });

    register(new c("TransactionId", "RefundTransactions", "Id"), new String[] { "RefundTransactionFees" });

    register(new c("RefundId", "Refunds", "Id"), new String[] { "RefundDuties", "RefundLineItems" });

    // The five HostId entries differ only in their second value, one per event table.
    register(new c("HostId", "Companies", "Id"), new String[] { "CompanyEvents" });

    register(new c("HostId", "Customers", "Id"), new String[] { "CustomerEvents" });

    register(new c("HostId", "Discounts", "Id"), new String[] { "DiscountEvents" });

    register(new c("HostId", "DraftOrders", "Id"), new String[] { "DraftOrderEvents" });

    register(new c("HostId", "Orders", "Id"), new String[] { "OrderEvents" });

    register(new c("ResourceId", "DraftOrderLineItems", "Id"), new String[] { "DraftOrderLineItemTaxLines", 
      "DraftOrderLineItemCustomAttributes" });

    register(new c("ResourceId", "DraftOrders", "Id"), new String[] { "DraftOrderTaxLines", 
      "DraftOrderCustomAttributes" });

    // ResourceId recurs across several parents; each entry is told apart only by its second value.
    register(new c("ResourceId", "Orders", "Id"), new String[] { "OrderTaxLines", 
      "OrderLineItems", 
      "OrderNonFulfillableLineItems", 
      "OrderTransactions", 
      "OrderCustomAttributes" });

    register(new c("ResourceId", "Refunds", "Id"), new String[] { "RefundTransactions" });

    register(new c("ResourceId", "OrderLineItems", "Id"), new String[] { "OrderLineItemCustomAttributes" });

    register(new c("ReturnId", "Returns", "Id"), new String[] { "ReturnLineItems" });
  }

  private static void register(c rel, String[] tables)
  {
    // Keys pass through ConnectorUtils.normalize, the same as lookups. Registering a table again replaces its earlier
    // entry.
    for (String s : tables)
      relationMap.put(ConnectorUtils.normalize(s), rel);
  }
}
