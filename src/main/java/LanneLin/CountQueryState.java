/*
 * Builds the REST request URL for a SELECT, INSERT or UPDATE on one table from the parsed SQL
 * statement. WHERE conditions come in through applyFilter and applyFilterCondition and are turned
 * into query parameters or search terms. Those calls also set the flags that buildRequest later
 * reads to decide which defaults to add, so they must run before it. addFieldSelection and
 * checkCountAggregate choose between a "fields" projection and a count path. For fulfillment
 * events with no fulfillment id, buildRequest looks up fulfillments and builds one URL per row;
 * buildPageUrl then queues every URL after the first as a further page. In filter collect mode,
 * rejected filters are kept and collectDeferredFilters turns them into WHERE post-filters.
 */
package LanneLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class CountQueryState extends RestQueryBuilder {
  /**
   * Set from a "Type" value on ordersitems and passed to EndpointPaths.resolve to choose the
   * endpoint path; it stays NONE until then.
   */
  private CountQueryState.OrderKind orderKind;
  /**
   * When true, addFieldSelection builds a "fields" parameter from the selected columns; otherwise
   * it only checks for COUNT.
   */
  private boolean useProjection;
  /**
   * This flag and the next two are set by applyFilterCondition, so that buildRequest does not
   * overwrite a user's status, since_id or limit with its defaults.
   */
  private boolean hasStatusFilter;
  private boolean hasSinceId;
  private boolean hasLimit;
  private boolean filteredByParentId;
  /**
   * Accumulates "name=value;" pairs, both lowercased, for columns marked as path parameters;
   * passed to EndpointPaths.resolve.
   */
  private StringBuilder pathParameters;
  /**
   * True only while an EQUAL filter on a column with an internal name is the sole query parameter;
   * it is cleared once a second parameter is added.
   */
  private boolean singleEqualFilter;
  private GraphQLConnection shopContext;
  /**
   * Filled only by the fulfillment-events fan-out; index 0 is returned by buildRequest and the
   * rest are queued by buildPageUrl.
   */
  private String[] pageUrls;
  /**
   * Each entry is "name:value"; buildRequest joins them into a single "query" parameter.
   */
  private ArrayList<String> searchTerms;
  private boolean countOnly;
  private boolean ownerResourceShop;
  private boolean filterCollectMode;
  /**
   * Keyed by lowercased column name, so a second filter on the same column replaces the first.
   */
  private final Hashtable<String, SelectItem> deferredFilters;
  /**
   * Kept only when an owner id filter was applied; it is added as a post-filter only if
   * ownerresource = 'shop' was also seen.
   */
  private SelectItem ownerFilter;

  public CountQueryState(ProviderContext shopContext) {
    this.orderKind = CountQueryState.OrderKind.NONE;
    this.useProjection = false;
    this.hasStatusFilter = false;
    this.hasSinceId = false;
    this.hasLimit = false;
    this.filteredByParentId = false;
    this.pathParameters = new StringBuilder();
    this.singleEqualFilter = false;
    this.searchTerms = new ArrayList();
    this.countOnly = false;
    this.ownerResourceShop = false;
    this.filterCollectMode = false;
    this.deferredFilters = new Hashtable();
    // The context must be a GraphQLConnection, or this cast throws ClassCastException.
    this.shopContext = (GraphQLConnection)shopContext;
  }

  @Override
  public String buildRequest() throws ApiException {
    // Defaults apply only to row SELECTs; a count request gets none of them.
    if (this.operation == CrudOperation.SELECT && !this.countOnly) {
      if (ConnectorUtils.equalsIgnoreCase(this.tableName, "orders") && !this.hasStatusFilter) {
        this.queryParams.put("status", new QueryFilter("status", "any", FilterOperator.EQUAL, null));
      }

      int maxRows;
      if (!this.hasLimit) {
        // The default limit is the page size configured for this table.
        maxRows = PageSizes.getPageSize(this.shopContext, this.tableName);
        this.queryParams.put("limit", new QueryFilter("limit", ConnectorUtils.valueOf(maxRows), FilterOperator.EQUAL, null));
      }

      if (!this.hasSinceId) {
        this.queryParams.put("since_id", new QueryFilter("since_id", "0", FilterOperator.EQUAL, null));
      }
    }

    String url;
    if (ConnectorUtils.equalsIgnoreCase(this.tableName, "Fulfillments")) {
      // For Fulfillments these checks only validate the parameters; the URL itself comes from the
      // final return.
      if (this.operation == CrudOperation.UPDATE && !this.queryParams.containsKey("fulfillmentid")) {
        throw new ApiException("500", "ID is required for UPDATE.");
      }

      if (this.operation == CrudOperation.INSERT && !this.queryParams.containsKey("fulfillmentorderid")) {
        throw new ApiException("500", "FulfillmentOrderId is required for INSERT.");
      }
    } else if (this.operation == CrudOperation.SELECT && ConnectorUtils.equalsIgnoreCase(this.tableName, "fulfillmentevents") && !this.queryParams.containsKey("fulfillment_id") && !this.queryParams.containsKey("fulfillmentid")) {
      // Events are fetched per fulfillment, so look up the fulfillments first and build one URL for each
      try {
        ApiType apiType;
        DataRecord[] results;
        // With an order_id filter, fulfillments are read over REST for those orders. order_id is
        // then removed so that it is not sent again on the events URL.
        if (this.queryParams.containsKey("order_id")) {
          apiType = ApiType.Rest;
          String orderId = this.queryParams.get("order_id").getValue();
          // toQuotedList turns "1, 2" into "'1','2'" for the IN list.
          results = QueryRunner.execute("SELECT Id, OrderId FROM Fulfillments WHERE OrderId IN (" + toQuotedList(orderId) + ")", this.shopContext);
          this.queryParams.remove("order_id");
        } else {
          // Without an order_id filter, every fulfillment event is read through the GraphQL schema
          // for the current API version.
          apiType = ApiType.GraphQL;
          Hashtable properties = new Hashtable();
          properties.put("schema", "GraphQL-" + ShopifyApiHelper.getApiVersion(this.shopContext));
          results = ShopifyApiHelper.query(this.shopContext, properties, "SELECT FulfillmentId, OrderId FROM FulfillmentEvents");
        }

        // This is the same map as queryParams, not a copy. Each iteration overwrites "orderid" and
        // "fulfillmentid", so afterwards the map holds the last row's values.
        Hashtable<String, QueryFilter> filters = this.queryParams;
        // This exception is caught below and rethrown with code "500" and its message.
        if (results.length == 0) {
          throw new ApiException("Internal", "NoRecordsFulfillmentEvents");
        } else {
          // Paths are resolved once, from the parameters as they are before the loop.
          String[] orderPaths = EndpointPaths.resolve(this.queryParams, this.tableName, this.operation, this.pathParameters.toString(), this.orderKind, this.singleEqualFilter);
          ArrayList<String> urls = new ArrayList<String>();

          for (DataRecord row : results) {
            QueryFilter orderIdFilter = new QueryFilter();
            orderIdFilter.setOperator(FilterOperator.EQUAL);
            orderIdFilter.setName("OrderId");
            if (apiType == ApiType.GraphQL) {
              // GraphQL returns global IDs; stripping the prefix leaves the bare numeric id, e.g.
              // the prefix followed by "123" becomes "123".
              orderIdFilter.setValue(ConnectorUtils.replace(row.get("OrderId"), "gid://shopify/Order/", ""));
            } else {
              orderIdFilter.setValue(row.get("OrderId"));
            }

            filters.put("orderid", orderIdFilter);
            QueryFilter fulFilter = new QueryFilter();
            fulFilter.setOperator(FilterOperator.EQUAL);
            fulFilter.setName("FulfillmentId");
            if (apiType == ApiType.GraphQL) {
              fulFilter.setValue(ConnectorUtils.replace(row.get("FulfillmentId"), "gid://shopify/Fulfillment/", ""));
            } else {
              // A REST lookup row carries the fulfillment id in its Id column.
              fulFilter.setValue(row.get("Id"));
            }

            filters.put("fulfillmentid", fulFilter);
            url = this.buildUrl(filters, orderPaths, true, false, this.operation == CrudOperation.SELECT, this.operation != CrudOperation.SELECT, true);
            urls.add(url);
          }

          this.pageUrls = ConnectorUtils.toArray(urls);
          return this.pageUrls[0];
        }
      } catch (Exception ex) {
        throw new ApiException("500", ConnectorUtils.getMessage(ex));
      }
    } else if (ConnectorUtils.equalsIgnoreCase(this.tableName, "Assets")) {
      // Assets takes neither paging parameter, including the defaults added above.
      this.queryParams.remove("limit");
      this.queryParams.remove("since_id");
    }

    if (this.searchTerms.size() > 0) {
      this.queryParams.put("query", new QueryFilter("query", ConnectorUtils.join(this.searchTerms), FilterOperator.EQUAL, null));
    }

    // A count request uses the table's single count path; any other request resolves its paths
    // from the collected parameters.
    return this.buildUrl(this.queryParams, this.countOnly ? new String[]{CountableResources.countPaths.get(ConnectorUtils.normalize(this.tableName))} : EndpointPaths.resolve(this.queryParams, this.tableName, this.operation, this.pathParameters.toString(), this.orderKind, this.singleEqualFilter), true, false, this.operation == CrudOperation.SELECT, this.operation != CrudOperation.SELECT, true);
  }

  /**
   * Must be called after buildRequest so that pageUrls is filled. Every extra URL is queued with
   * nextPageUrl as its prefix, and the returned URL gets urlSuffix appended.
   */
  public String buildPageUrl(ExecutionContext context, String nextPageUrl) throws ApiException {
    // The first URL is returned by buildRequest; the others are queued as further pages
    if (this.pageUrls != null && this.pageUrls.length > 1) {
      for(int i = 1; i < this.pageUrls.length; ++i) {
        PageProvider pageProvider = (PageProvider)context.getObject("pageprovider");
        pageProvider.addPage(nextPageUrl + this.pageUrls[i]);
      }
    }

    return nextPageUrl + this.urlSuffix;
  }

  @Override
  public boolean applyFilter(FilterOperator op, FilterOperand left, FilterOperand right, boolean isStringLiteral, SelectItem filter) throws ApiException {
    boolean applied;
    if (this.countOnly) {
      applied = this.applyFilterCondition(op, left, right, isStringLiteral);
    } else {
      applied = super.applyFilter(op, left, right, isStringLiteral, filter);
    }

    if (this.filterCollectMode) {
      String column = left.column.getName().toLowerCase();
      if (!applied) {
        this.deferredFilters.put(column, filter);
      } else if (ConnectorUtils.equalsIgnoreCase("ownerid", column)) {
        this.ownerFilter = filter;
      }

      // An ownerresource = 'shop' condition enables the owner post-filter, whether or not it was
      // applied.
      if (ConnectorUtils.equalsIgnoreCase(column, "ownerresource") && ConnectorUtils.equalsIgnoreCase(right.getText(), "shop")) {
        this.ownerResourceShop = true;
      }
    }

    return applied;
  }

  @Override
  public boolean applyFilterCondition(FilterOperator op, FilterOperand left, FilterOperand right, boolean isStringLiteral) throws ApiException {
    boolean isNeedsEval = true;
    boolean isOrders = ConnectorUtils.equalsIgnoreCase(this.tableName, "orders");
    String filterName;
    if ((!ConnectorUtils.toBoolean(left.column.getProperty("other:filterable"), false) || !ExpressionHelper.supportsOperator(left.column.getProperty("other:supportedoperators"), op)) && this.operation == CrudOperation.SELECT) {
      return false;
    } else if (this.countOnly && !ConnectorUtils.toBoolean(left.column.getProperty("other:isCountFilter"), false)) {
      return false;
    } else if (this.filterCollectMode) {
      return true;
    } else {
      filterName = ConnectorUtils.coalesce(left.column.getProperty("other:filterName"), "");
      String internalName = ConnectorUtils.coalesce(left.column.getProperty("other:internalName"), "");
      // The parameter name comes from filterName or internalName; if that yields nothing, the
      // column name is used.
      left.value = ConnectorUtils.coalesce(filterName, internalName);
      if (ConnectorUtils.isEmpty(left.value)) {
        left.value = left.getColumn().getName();
      }

      if (op == FilterOperator.EQUAL) {
        // An EQUAL on "ids" is sent as "id".
        if (ConnectorUtils.equalsIgnoreCase(left.value, "ids")) {
          left.value = "id";
        } else if (left.column.getType() == Types.TIMESTAMP) {
          // Timestamp column: a "from,to" filter name sets both bounds to the same value
          String[] params = ConnectorUtils.split(filterName, ",");
          // A filter name "a,b" on an EQUAL timestamp sets both a and b to the same formatted
          // date. It then returns at once, so none of the flags below are updated.
          if (params.length > 1) {
            this.queryParams.put(params[0], new QueryFilter(params[0], this.formatDateFilter(right.value, FilterOperator.EQUAL), FilterOperator.EQUAL, null));
            this.queryParams.put(params[1], new QueryFilter(params[1], this.formatDateFilter(right.value, FilterOperator.EQUAL), FilterOperator.EQUAL, null));
            return true;
          }

          right.value = this.formatDateFilter(right.value, op);
        }
      } else if (op == FilterOperator.IN) {
        // On CustomerAddresses, an IN list is sent as "ids".
        if (ConnectorUtils.equalsIgnoreCase(this.tableName, "CustomerAddresses")) {
          left.value = "ids";
        }

        StringBuilder sb = new StringBuilder();
        for (String value : right.getValues()) {
          sb.append(value).append(",");
        }

        // Joins the values and drops the trailing comma, e.g. ["1","2"] gives "1,2". There must be
        // at least one value, or substring(0, -1) throws StringIndexOutOfBoundsException.
        right.value = sb.substring(0, sb.length() - 1);
        isNeedsEval = false;
      } else if (op == FilterOperator.SMALLER || op == FilterOperator.BIGGER || op == FilterOperator.BIGGER_EQUAL || op == FilterOperator.SMALLER_EQUAL) {
        // On orders, "ids > x" becomes since_id = x, and the value is not reformatted.
        if (isOrders && ConnectorUtils.equalsIgnoreCase(filterName, "ids") && op == FilterOperator.BIGGER) {
          left.value = "since_id";
        } else {
          // The filter name lists the lower bound first and the upper bound second
          int index = op == FilterOperator.SMALLER || op == FilterOperator.SMALLER_EQUAL ? 1 : 0;
          left.value = ConnectorUtils.split(filterName, ",")[index];
          right.value = this.formatDateFilter(right.value, op);
        }
      }

      if (!ConnectorUtils.isEmpty(internalName) && op == FilterOperator.EQUAL) {
        this.singleEqualFilter = true;
      }

      // On ordersitems, a Type filter only selects orderKind and is not sent as a parameter.
      if (ConnectorUtils.equalsIgnoreCase(this.tableName, "ordersitems") && ConnectorUtils.equalsIgnoreCase("Type", left.value)) {
        this.orderKind = this.parseOrderKind(right.value);
        return isNeedsEval;
      } else {
        if (isOrders && ConnectorUtils.equalsIgnoreCase(left.value, "status")) {
          this.hasStatusFilter = true;
        }

        if (ConnectorUtils.equalsIgnoreCase(left.value, "limit")) {
          this.hasLimit = true;
        }

        if (ConnectorUtils.equalsIgnoreCase(left.value, "since_id")) {
          this.hasSinceId = true;
        }

        // FulfillmentEvents keys EQUAL filters by lowercased column name, which gives the
        // "fulfillmentid" and "order_id" keys that buildRequest checks.
        if (ConnectorUtils.equalsIgnoreCase(this.tableName, "FulfillmentEvents") && op == FilterOperator.EQUAL) {
          left.value = left.getColumn().getName().toLowerCase();
        }

        if (ConnectorUtils.toBoolean(left.column.getProperty("other:isFilteringByParentId"), false) && op == FilterOperator.EQUAL) {
          this.filteredByParentId = true;
        }

        if (ConnectorUtils.toBoolean(left.column.getProperty("other:isSearchFilter"), false)) {
          this.searchTerms.add(left.value + ":" + right.value);
        } else {
          // Product option updates key the parameter by column name instead of the mapped name.
          if (ConnectorUtils.equalsIgnoreCase(this.tableName, "productoptions") && this.operation == CrudOperation.UPDATE) {
            this.queryParams.put(left.column.getName().toLowerCase(), new QueryFilter(left.column.getName().toLowerCase(), right.value, op, null));
          } else {
            // A second filter with the same name replaces the first.
            this.queryParams.put(left.value, new QueryFilter(left.value, right.value, op, null));
          }
        }

        if (this.queryParams.size() > 1) {
          this.singleEqualFilter = false;
        }

        return isNeedsEval;
      }
    }
  }

  @Override
  public void addFieldSelection(NodeList<SqlExpression> fields) throws ApiException {
    // The projection is built from the statement's columns, not from the fields argument.
    if (this.useProjection) {
      boolean isCountOnly = false;
      NodeList<SqlExpression> cols = this.statement.getColumns();
      StringBuilder projections = new StringBuilder();

      for (SqlExpression expression : cols) {
        // COUNT(*) stops the scan and suppresses the "fields" parameter.
        if (expression instanceof AggregateStarItem) {
          isCountOnly = true;
          break;
        }

        // A COUNT on a countable table, or an earlier switch to count mode, stops the scan; the
        // count check below then skips the projection.
        if (this.checkCountAggregate(expression)) {
          break;
        }

        ColumnInfo field = this.metadata.getColumn(expression.getName());
        // The projection name, else the internal name, is used. Only these mapped names are
        // checked for duplicates.
        String val = ConnectorUtils.coalesce(field.getProperty("other:projectionName"), field.getProperty("other:internalName"));
        if (ConnectorUtils.isEmpty(val)) {
          String aggr = this.metadata.getColumn(expression.getName()).getProperty("other:aggregate");
          if (!ConnectorUtils.isEmpty(aggr)) {
            if (aggr.contains("/")) {
              // An aggregate "a/b" contributes "b".
              aggr = aggr.substring(aggr.indexOf("/") + 1);
            }

            projections.append(aggr).append(",");
            continue;
          }

          projections.append(expression.getName().toLowerCase()).append(",");
          continue;
        }

        if (val.contains("/")) {
          // A mapped name "a/b" contributes "a".
          val = val.substring(0, val.indexOf("/"));
        }

        if (!this.containsField(projections.toString(), val)) {
          projections.append(val).append(",");
        }
      }

      if (!this.countOnly) {
        String idField;
        // RefundAdjustments always uses "id" as its key field.
        if (ConnectorUtils.equalsIgnoreCase(this.tableName, "RefundAdjustments")) {
          idField = "id";
        } else {
          idField = this.getIdField();
        }

        // The key field is appended so that every row carries its id; getIdField returns null when
        // the table has no key column.
        if (!this.containsField(projections.toString(), idField) && !ConnectorUtils.isEmpty(idField)) {
          projections.append(idField).append(",");
        }

        if (!isCountOnly && projections.length() > 0) {
          // Drops the trailing comma, e.g. "id,name," becomes "id,name".
          this.queryParams.put("fields", new QueryFilter("fields", projections.substring(0, projections.length() - 1), FilterOperator.EQUAL, null));
        }
      }
    } else {
      Iterator iterator = fields.iterator();

      while(iterator.hasNext()) {
        SqlExpression expression = (SqlExpression)iterator.next();
        if (this.checkCountAggregate(expression)) {
          break;
        }
      }
    }

  }

  @Override
  public void recordParameter(QueryFilter param) throws ApiException {
    // On ordersitems, a Type parameter selects orderKind, as the Type filter does.
    if (this.tableName.toLowerCase().equals("ordersitems") && ConnectorUtils.equalsIgnoreCase(param.getName(), "Type")) {
      this.orderKind = this.parseOrderKind(param.getValue());
    }

    ColumnInfo paramField = param.getColumn();
    if (ConnectorUtils.toBoolean(paramField.getProperty("other:isPathParameter"), false)) {
      this.pathParameters.append(param.getName().toLowerCase()).append("=").append(param.getValue().toLowerCase()).append(";");
    }

  }

  /**
   * Splits on commas, trims each value, doubles single quotes and quotes the result; e.g. "1, o'k"
   * becomes "'1','o''k'".
   */
  private static String toQuotedList(String values) {
    StringBuilder sb = new StringBuilder();
    for (String value : ConnectorUtils.split(values, ",")) {
      if (sb.length() > 0) {
        sb.append(",");
      }

      sb.append("'").append(value.trim().replace("'", "''")).append("'");
    }

    return sb.toString();
  }

  /**
   * Matches the field only as a whole entry, either between commas or at the start. Every entry is
   * appended with a trailing comma, so the last one matches as well.
   */
  private boolean containsField(String sql, String field) {
    return ConnectorUtils.contains(sql, "," + field + ",", true) || ConnectorUtils.startsWith(sql, field + ",", true);
  }

  @Override
  public boolean isSupported(QueryFeature op) throws ApiException {
    // Reports every feature as unsupported.
    return false;
  }

  /**
   * Returns the first key column's internal name, or its column name if it has none.
   */
  private String getIdField() {
    String idCol = null;

    for (ColumnInfo col : this.metadata.getColumns()) {
      if (col.isKey()) {
        idCol = ConnectorUtils.coalesce(col.getProperty("other:internalName"), col.getName());
        break;
      }
    }

    return idCol;
  }

  /**
   * Once set, countOnly stays true, and every later call returns true. Only a table with a count
   * path is counted by the request; for another the rows are read.
   */
  private boolean checkCountAggregate(SqlExpression expression) {
    if (expression instanceof FunctionExpression && ConnectorUtils.equalsIgnoreCase(expression.getName(), "COUNT") && CountableResources.countPaths.containsKey(ConnectorUtils.normalize(this.tableName))) {
      this.countOnly = true;
    }

    return this.countOnly;
  }

  /**
   * Evaluates each column's expression into an operand bound to its metadata column.
   * Path-parameter columns are left out.
   */
  public ArrayList<FilterOperand> collectColumnFilters(NodeList<SqlExpression> columns) throws ApiException {
    ArrayList<FilterOperand> colFilters = new ArrayList();

    for (SqlExpression field : columns) {
      FilterOperand filter = new FilterOperand();
      filter = (FilterOperand)ExpressionHelper.evaluate(field.getExpression(), filter);
      filter.column = this.metadata.getColumn(field.getName());
      if (!ConnectorUtils.toBoolean(filter.getColumn().getProperty("other:isPathParameter"), false)) {
        colFilters.add(filter);
      }
    }

    return colFilters;
  }

  public boolean isFilteredByParentId() {
    return this.filteredByParentId;
  }

  public void setUseProjection(boolean use) {
    this.useProjection = use;
  }

  /**
   * Any value other than draftorder or abandonedcheckout gives ORDER; NONE and REFUND are never
   * returned here.
   */
  private CountQueryState.OrderKind parseOrderKind(String typeValue) {
    CountQueryState.OrderKind kind = CountQueryState.OrderKind.ORDER;
    if (ConnectorUtils.equalsIgnoreCase(typeValue, "draftorder")) {
      kind = CountQueryState.OrderKind.DRAFT_ORDER;
    } else if (ConnectorUtils.equalsIgnoreCase(typeValue, "abandonedcheckout")) {
      kind = CountQueryState.OrderKind.ABANDONED_CHECKOUT;
    }

    return kind;
  }

  public String getPathParameters() {
    return this.pathParameters.toString();
  }

  @Override
  public void setMetadata(TableInfo metadata) {
    this.metadata = metadata;
  }

  @Override
  public void setOperation(CrudOperation operation) {
    this.operation = operation;
  }

  public CountQueryState.OrderKind getOrderKind() {
    return this.orderKind;
  }

  public boolean isCountOnly() {
    return this.countOnly;
  }

  public void setCountOnly(boolean countOnly) {
    this.countOnly = countOnly;
  }

  public void setFilterCollectMode(boolean set) {
    this.filterCollectMode = set;
  }

  public boolean isFilterCollectMode() {
    return this.filterCollectMode;
  }

  /**
   * Parses the value as a date and formats it with a numeric offset zone; EQUAL and the inclusive
   * bounds keep the date unchanged.
   */
  private String formatDateFilter(String value, FilterOperator op) throws ApiException {
    DateTimeValue date = DateTimeValue.parse(value);
    // Strict bounds are shifted by one unit
    if (op == FilterOperator.SMALLER) {
      date.shift(-1);
    } else if (op == FilterOperator.BIGGER) {
      date.shift(1);
    }

    return date.format("yyyy-MM-dd'T'HH:mm:sszzzz");
  }

  @Override
  public void populateFields(Hashtable<String, QueryFilter> fields) throws ApiException {
    for (SqlExpression expression : this.statement.getColumns()) {
      if (this.operation == CrudOperation.UPDATE && !ConnectorUtils.toBoolean(this.metadata.getColumn(expression.getName()).getProperty("other:supportUpdate"), true)) {
        throw new ApiException("500", "Column " + expression.getName() + " cannot be updated.");
      }

      FilterOperand value = new FilterOperand();
      // A column without an expression ends the whole method, so the columns after it are not
      // read.
      if (expression.getExpression() == null) {
        return;
      }

      ExpressionHelper.evaluate(expression.getExpression(), value);
      // Null values are skipped. Each stored field also goes through recordParameter, so path
      // parameters and Type are recorded, and is keyed by its lowercased name.
      if (value.value != null) {
        QueryFilter field = new QueryFilter();
        ColumnInfo colField = this.metadata.getColumn(expression.getName());
        field.setName(colField.getName());
        field.setColumn(colField);
        field.setValue(value.value);
        this.recordParameter(field);
        fields.put(field.getName().toLowerCase(), field);
      }
    }
  }

  /**
   * Adds each deferred filter, and the owner filter when ownerresource was 'shop', as a WHERE
   * post-filter. Returns true only when postFilters ends up empty.
   */
  public boolean collectDeferredFilters() {
    Enumeration keys = this.deferredFilters.keys();

    while(keys.hasMoreElements()) {
      this.postFilters.add(new ClauseFilter(this.deferredFilters.get(keys.nextElement()), ClauseType.Where));
    }

    if (this.ownerResourceShop && this.ownerFilter != null) {
      this.postFilters.add(new ClauseFilter(this.ownerFilter, ClauseType.Where));
    }

    return this.postFilters.size() == 0;
  }

  /**
   * NONE is the starting value; parseOrderKind produces ORDER, DRAFT_ORDER and ABANDONED_CHECKOUT.
   */
  public static enum OrderKind {
    NONE,
    ORDER,
    DRAFT_ORDER,
    ABANDONED_CHECKOUT,
    REFUND;
  }
}
