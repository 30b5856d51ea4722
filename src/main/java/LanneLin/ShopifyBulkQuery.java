/*
 * Builds the GraphQL query for a Shopify table on top of BaseQueryBuilder. Page sizes are capped
 * by estimated field costs, and paging uses first/after variables with cursor and hasNextPage
 * fields. Only the first ORDER BY item becomes a sortKey argument, and metafield columns become
 * aliased metafield lookups. With the connection's UseBulkApi on, the query path may come from the
 * table's bulkQueryXPath, and each added field's response path is recorded in bulkRecords against
 * its column name. Those paths are resolved with the depth-keyed prefixes that initialize builds
 * from bulkResponseXPath. addField reads the per-table flags that initialize sets, so initialize
 * must run first.
 */
package LanneLin;

import java.util.Hashtable;

public class ShopifyBulkQuery extends BaseQueryBuilder {

	/**
	 * Counts applied sorts; once one has been applied, every later ORDER BY item is refused.
	 */
	private int sortCount = 0;
	private final boolean bulkApi;
	private boolean temporaryTable, isDiscountTable, isMetafieldsTable, isFulfillmentsTable;

	private boolean recordsFound = false;
	/**
	 * Maps a response path key to a column name; filled only in bulk mode.
	 */
	private final Hashtable bulkRecords = new Hashtable();
	/**
	 * Partial paths of the bulk response, keyed by their depth.
	 */
	private final Hashtable<Integer, String> bulkPaths = new Hashtable<Integer, String>();

	public ShopifyBulkQuery(QueryContext context) throws ApiException {
		super(context);
		bulkApi = ConnectorUtils.toBoolean(context.getConnection().getProperty("UseBulkApi"), false);
	}

	@Override
	public int pageSize() throws ApiException {
		// MaxPointsPerCall defaults to 50 and is capped at 1000 before the cost estimate.
		return computeLimit(Math.min(1000, properties.getInt("MaxPointsPerCall", 50)));
	}

	public int computeLimit(int max) throws ApiException {
		// Temporary-table resources always page by 250, skipping the cost estimate.
		if (temporaryTable)
			return 250;
		int limit = max;
		if (document.getSelection() != null) {
			CostEstimator estimator = new CostEstimator(document, parseFieldCosts(table));
			limit = estimator.estimate().limitTo(new Decimal(max, 0)).toInt(100d);
		}
		// Clamped to 1..250; e.g. an estimate of 0 gives 1, and one of 600 gives 250.
		return Math.max(Math.min(limit, 250), 1);
	}

	@Override
	public void applyPagination(String opName, int pageIndex, String pageToken, String pageNumberKey) throws ApiException {
		// The after cursor is sent only when a page token exists.
		if (!ConnectorUtils.isEmpty(pageToken)) {
			variables.set("/json/variables/after", pageToken, JsonValueType.STRING);
			document.addArgument("/", "$after", "String");
			document.addArgument(opName, "after", "$after");
		}
		int limit = pageSizes.get(pageIndex);

		int sourceLimit = ((SelectQuery) statement).getLimit();
		// A user LIMIT (-1 means none) smaller than the page size replaces it, and no paging
		// fields are requested; e.g. LIMIT 10 with page size 50 sends first: 10 with no cursor
		// field. Otherwise the cursor and hasNextPage fields are added.
		if (sourceLimit > -1 && sourceLimit < limit)
			limit = sourceLimit;
		else {
			// We can page now since we don't have a user-defined limit
			document.addField(opName + "/edges/cursor");
			document.addField(opName + "/pageInfo/hasNextPage");

			// Both mapped names carry the page index as a suffix, so the entries of each level
			// stay distinct.
			responseMappings.put(pageNumberKey + "/pageInfo/hasNextPage", "continuePagination_" + pageIndex);
			responseMappings.put(pageNumberKey + "/edges/cursor", "nextPageToken_" + pageIndex);
		}

		variables.set("/json/variables/first", ConnectorUtils.valueOf(limit), JsonValueType.INT);
		document.addArgument("/", "$first", "Int");
		document.addArgument(opName, "first", "$first");
	}

	@Override
	public boolean applySort(OrderByItem o) throws ApiException {
		// Only the first ORDER BY item is applied, and only when the base builder accepts it.
		if (sortCount == 0 && super.applySort(o)) {
			ColumnInfo field = GraphQLHelper.findColumn(o.getColumnName(), tableColumns);

			// The column's other:orderBy attribute gives the sort key value, and
			// other:orderByArgumentType gives its GraphQL type.
			variables.set("/json/variables/sortKey", field.getAttribute("other:orderBy"), JsonValueType.STRING);
			document.addArgument("/", "$sortKey", field.getAttribute("other:orderByArgumentType"));
			document.addArgument(operationPaths.get(operationPaths.size()), "sortKey", "$sortKey");

			// Descending order adds reverse: true; ascending sends no reverse argument.
			if (o.getDirection() == SortDirection.Desc) {
				variables.set("/json/variables/reverse", "true", JsonValueType.BOOLEAN);
				document.addArgument("/", "$reverse", "Boolean");
				document.addArgument(operationPaths.get(operationPaths.size()), "reverse", "$reverse");
			}
			sortCount++;
			return true;
		}
		return false;
	}

	@Override
	protected QueryPlan createQuery() throws ApiException {
		return new SearchQueryBuilder(table, tableColumns);
	}

	public static Hashtable parseFieldCosts(TableInfo tableInfo) throws MetadataException {
		Hashtable costs = new Hashtable();
		// Expects name=cost pairs separated by commas; a missing list throws, since
		// MaxPointsPerCall cannot be honoured without it.
		String[] costInfos = ConnectorUtils.tokenize(tableInfo.getAttribute("other:fieldCosts"), ",");
		if (costInfos == null || costInfos.length == 0)
			throw new MetadataException("The other:fieldCosts table info is not specified. We can not honor the MaxPointsPerCall connection property without specifying the field costs.");
		for (String costInfo : costInfos) {
			String[] pair = ConnectorUtils.tokenize(costInfo, "=");
			costs.put(pair[0], pair[1]);
		}
		return costs;
	}

	@Override
	protected String getQueryPath() throws ApiException {
		// Falls back to the base path when bulk mode is off or the attribute is empty.
		if (bulkApi) {
			String xpath = table.getAttribute("other:bulkQueryXPath");
			if (!ConnectorUtils.isEmpty(xpath)) {
				return xpath;
			}
		}
		return super.getQueryPath();
	}

	@Override
	public void initialize() throws ApiException {
		String tableName = table.getName();
		temporaryTable = ConnectorUtils.contains(ShopifyBulkConfig.blogResources, tableName, true);
		isMetafieldsTable = ConnectorUtils.equalsIgnoreCase("Metafields", tableName);
		isFulfillmentsTable = ConnectorUtils.equalsIgnoreCase("Fulfillments", tableName);
		isDiscountTable = ConnectorUtils.contains(ShopifyBulkConfig.discountResources, tableName, true);

		if (bulkApi) {
			// Defaults to /json and gains a leading slash. Tokens from index 1 on are stored as
			// growing prefixes, e.g. tokens a, b, c give 1: a, 2: a/b, 3: a/b/c.
			String path = ConnectorUtils.coalesce(table.getAttribute("other:bulkResponseXPath"), "/json");

			if (!ConnectorUtils.startsWith(path, "/", false)) {
				path = "/" + path;
			}
			String[] paths = ConnectorUtils.tokenize(path, "/");

			StringBuilder partialPath = new StringBuilder();
			for (int i = 1; i < paths.length; i++) {
				partialPath.append(paths[i]);
				bulkPaths.put(i, partialPath.toString());
				partialPath.append("/");
			}
		}

		// Flags are set before the base initialization runs.
		super.initialize();
	}

	@Override
	protected void addField(ColumnInfo md) throws ApiException {
		// A column that references a temporary table is dropped entirely, with no bulk record.
		if (!ConnectorUtils.isEmpty(md.getAttribute("other:referencesTemporaryTable")))
			return;

		if (isMetafieldsTable && ConnectorUtils.equalsIgnoreCase("OwnerId", md.getName())) {
			// The OwnerResource value in the WHERE clause is mapped through resourceNames and
			// loses a trailing s, so a mapped orders becomes order, which then fills the
			// relativePath pattern. The depth is 3 without an Id criterion and 1 with one.
			String owner = GraphQLHelper.getCriteriaValue(statement.getWhere(), "OwnerResource");
			owner = CountableResources.resourceNames.get(owner);
			if (ConnectorUtils.endsWith(owner, "s", true))
				owner = owner.substring(0, owner.length() - 1);

			Hashtable info = new Hashtable();
			info.put("other:depth", ConnectorUtils.isEmpty(GraphQLHelper.getCriteriaValue(statement.getWhere(), "Id")) ? "3" : "1");
			info.put(ConnectorUtils.normalize("other:relativePath"), ConnectorUtils.format(md.getAttribute("other:relativePath"), owner));

			md = ShopifyApiHelper.withAttributes(md, info);
		} else if (isFulfillmentsTable && ConnectorUtils.equalsIgnoreCase("OrderId", md.getName()) && ConnectorUtils.equalsIgnoreCase("orders/edges/node/fulfillments", getOperationPath())) {
			// This is where we expand the fulfillment of order
			Hashtable info = new Hashtable();
			info.put("other:depth", "2");
			info.put(ConnectorUtils.normalize("other:relativePath"), "order/id");

			md = ShopifyApiHelper.withAttributes(md, info);
		} else if (isDiscountTable) {
			// When only Id is selected, Title is queried as well
			NodeList columns = statement.getColumns();
			if (columns.size() == 1 && ConnectorUtils.equalsIgnoreCase("Id", ((SqlExpression) columns.get(0)).getColumnName())) {
				// Title is added ahead of the Id column itself.
				super.addField(tableColumns.getColumn("Title"));
			}
		}

		// Metafield columns go through addMetafield. Position of CollectionProducts is never
		// requested, yet bulk mode still records it below.
		if (ConnectorUtils.toBoolean(md.getAttribute("other:isMetaField"), false)) {
			addMetafield(md);
		} else if (!ConnectorUtils.equalsIgnoreCase(table.getName(), "CollectionProducts") || !ConnectorUtils.equalsIgnoreCase(md.getName(), "Position"))
			super.addField(md);

		if (bulkApi) {
			bulkRecords.put(toKey(resolvePath(bulkPaths, md, rootPath)), md.getName());
		}
	}

	private void addMetafield(ColumnInfo md) throws ApiException {
		// Takes the node path for the column's depth; with no depth attribute, the key is
		// nodePaths.size().
		String relativePath = nodePaths.get(ConnectorUtils.toInt(md.getAttribute("other:depth"), nodePaths.size()));
		String originalName = ConnectorUtils.coalesce(md.getAttribute("other:metaFieldParent"), md.getName());
		// The alias keeps several metafields apart in one query; key and namespace are sent as
		// variables named after it.
		String aliasName = "metafield_" + ConnectorUtils.toIdentifier(originalName);

		String metaPath = joinPath(relativePath, aliasName + ":" + "metafield");
		String metaValuePath = joinPath(metaPath, "value");
		String key = md.getAttribute("other:key");
		String namespace = md.getAttribute("other:namespace");

		document.addField(metaValuePath);
		addVariable(metaPath, "key_" + aliasName, JsonValueType.STRING, "key", "String!", key);
		addVariable(metaPath, "namespace_" + aliasName, JsonValueType.STRING, "namespace", "String!", namespace);

		// Maps the value path back to the column name, so the result lands under that column.
		getAliasMap().put(toKey(metaValuePath), originalName);
	}

	public GraphQLQueryBuilder getContext() {
		return document;
	}

	public Hashtable getBulkRecords() {
		return bulkRecords;
	}

	@Override
	protected QueryPlan buildQuery() throws ApiException {
		QueryPlan res = super.buildQuery();
		// Kept for isRecordsFound; true when the built plan has any items.
		recordsFound = res.getItems().size() > 0;
		return res;
	}

	public boolean isRecordsFound() {
		return recordsFound;
	}

	public boolean hasNestedPaths() {
		return nodePaths.size() > 1;
	}

	public boolean isPathMatched() throws ApiException {
		// With no relative paths there is nothing to match.
		if (relativePaths.size() == 0) {
			return false;
		}

		String xPath = getQueryPath();
		// Shapes the first relative path like the query path before comparing; e.g. query path
		// /orders/edges/node and relative path orders give /orders/edges/node, which matches.
		String relativePath = relativePaths.get(1);

		if (ConnectorUtils.endsWith(xPath, "/edges/node", false))
			relativePath += "/edges/node";

		if (xPath.startsWith("/") && !relativePath.startsWith("/"))
			relativePath = "/" + relativePath;

		if (xPath.endsWith("/") && !relativePath.endsWith("/")) {
			relativePath = relativePath + "/";
		}

		return ConnectorUtils.equalsIgnoreCase(xPath, relativePath);
	}
}
