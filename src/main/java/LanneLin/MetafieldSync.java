/*
 * Sends an insert or update request for a Shopify record, then writes that statement's metafield
 * columns as separate metafield requests. execute starts the operation, builds the main request in
 * prepareRequest and looks up a variant's product id. For dynamic tables with IncludeCustomFields
 * on, it sorts metafield columns into ones already stored on the record and new ones. After the
 * main request, stored metafields are updated with PUT and new ones created with POST. This object
 * is passed to executeUpdate as its key handler, and configureKeys sets keyValue from a returned
 * record.
 */
package LanneLin;

import java.util.ArrayList;

/**
 * Updates a Shopify record and creates or updates its metafields.
 */
public class MetafieldSync extends BaseOperation implements RowKeyHandler, Operation
{
	private boolean useDynamicTable = false;
	/**
	 * Filled by splitMetafields with the columns that match a stored metafield, together with the
	 * stored id and type.
	 */
	private ArrayList<MetaField> existingMetafields = new ArrayList<MetaField>();
	/**
	 * Filled by splitMetafields with metafield columns that have no stored match;
	 * createNewMetafields posts these.
	 */
	private ArrayList<MetaField> newMetafields = new ArrayList<MetaField>();

	@Override
	public void execute(final ExecutionContext parameters) throws ApiException
	{
		begin(parameters);

		String postData = null;
		useDynamicTable = ConnectorUtils.toBoolean(table.getAttribute("other:dynamicTable"), false);

		// determine whether this query sets custom fields
		boolean includeCustomFields = connection.getBoolean("IncludeCustomFields", false);

		// prepare UPDATE request
		postData = prepareRequest(parameters);

		// determine the record id and the product id of a variant
		String recordId = GraphQLHelper.getCriteriaValue(query.getStatement().getCriteria(), "id");
		String variantProductId = lookupProductId();

		// determine whether we need to seperate metafields
		boolean splitMetafields = false;
		// Metafields are split out only for dynamic tables with IncludeCustomFields set; the
		// result says whether any selected column is a metafield.
		if (useDynamicTable && includeCustomFields)
			splitMetafields = splitMetafields(recordId, variantProductId);

		try {
			// execute the UPDATE request only if we have a statement or if
			// we have no metafields
			if (!ConnectorUtils.isEmpty(postData) || !splitMetafields)
				executor.executeUpdate(new ShopifyRequestHandler(), requestParams, this);
			// On insert, the new record's id is the keyValue that configureKeys set from the
			// returned record.
			if (isInsert)
				recordId = keyValue;

			if (splitMetafields) {
				updateExistingMetafields();
				// For a variant, metafields go under its product, with the variant id as the
				// second path part; otherwise the record id is the product id and the variant part
				// is empty.
				createNewMetafields(ConnectorUtils.isEmpty(variantProductId) ? recordId : variantProductId,
					ConnectorUtils.isEmpty(variantProductId) ? "" : recordId);
			}
		} catch (ApiException e) {
			// An ApiException with code 404 ends the request sequence quietly and still reaches
			// end(); any other error propagates without end().
			if (!ConnectorUtils.equalsIgnoreCase(e.getCode(), "404"))
				throw e;
		}

		end();
	}



	private String prepareRequest(final ExecutionContext parameters) throws ApiException
	{
		// prepare JSON request body
		queryBuilder.reset();
		final String url = requestParams.get("shopurl")
				+ queryBuilder.getPath();
		final String root;
		if (useDynamicTable)
			root = table.getAttribute("other:insertRoot");
		else if (isOrder)
			root = "/json/order/";
		else
			root = requestParams.get("insertRoot");

		final ArrayList<ColumnValue> fields = collectFields();
		// The operation=set parameter is appended to the builder's query string before it is
		// passed to buildPostData.
		final String postData = buildPostData(fields, root, ConnectorUtils.appendParameter(queryBuilder.getQueryString(), "operation=set",
			false));

		// Determine repeatElementXPath
		final String repeatElementXPath;

		// Repeat-element path precedence: the dynamic table's attribute, then
		// crudRepeatElementXPath, then repeatElementXPathSingle, then repeatElementXPath.
		if (useDynamicTable)
		{
			repeatElementXPath = table.getAttribute("other:repeatElementXPathSingle");
		}
		else if (!ConnectorUtils.isEmpty(parameters.getString("crudRepeatElementXPath")))
		{
			repeatElementXPath = parameters.getString("crudRepeatElementXPath");
		}
		else if (!ConnectorUtils.isEmpty(parameters.getString("repeatElementXPathSingle")))
		{
			repeatElementXPath = parameters.getString("repeatElementXPathSingle");
		}
		else
		{
			repeatElementXPath = parameters.getString("repeatElementXPath");
		}

		// store the request in the HTTP request parameters
		requestParams.set("url", url);
		// Inserts use post and updates use put, both against the same URL.
		requestParams.set("requesttype", (isInsert ? "post" : "put"));
		requestParams.set("repeatElementXpath", repeatElementXPath);
		requestParams.set("postdata", postData);

		return postData;
	}

	public ArrayList<ColumnValue> collectFields() throws ApiException {
		ArrayList<ColumnValue> updateParams = new ArrayList<ColumnValue>();

		for (ColumnInfo column : columns.getAll()) {
			// A value from the column list wins; an empty one falls back to the criteria, e.g. "id
			// = 5" supplies id when the columns do not set it.
			String columnValue = GraphQLHelper.getColumnValue(query.getStatement().getColumns(), column.getName());
			if (ConnectorUtils.isEmpty(columnValue))
				columnValue = GraphQLHelper.getCriteriaValue(query.getStatement().getCriteria(), column.getName());
			// Read-only, metafield and path-parameter columns stay out of the main body, as do
			// columns whose value is null.
			if (!column.isReadOnly() && !ConnectorUtils.toBoolean(column.getAttribute("other:isMetaField"), false) && columnValue != null && !ConnectorUtils.toBoolean(column.getAttribute("other:isPathParameter"), false)) {
				ColumnValue param = new ColumnValue();
				param.column = column;
				param.value = columnValue;
				updateParams.add(param);
			}
		}
		return updateParams;
	}

	protected boolean splitMetafields(String recordId, String productId) throws ApiException {
		boolean hasCustomKeys = false;

		// find all metafields of this product
		NodeList<SqlExpression> fields = query.getStatement().getColumns();
		DataRecord[] existingMetas = new DataRecord[0];
		// Stored metafields are fetched only when the statement selects columns; otherwise every
		// metafield column counts as new.
		if (fields.size() > 0)
			existingMetas = fetchMetafields(executor, recordId, productId, metafieldOwner);

		// collect all columns (selected)
		for (SqlExpression sqlCol : fields) {
			String name = sqlCol.getName();
			ColumnInfo col = null;
			// lookup column
			if (columnFilter.matches(name, name))
				col = columns.get(name);

			if (col != null) {
				if (ConnectorUtils.toBoolean(col.getAttribute("other:isMetaField"), false)) {
					hasCustomKeys = true;
					String key = col.getAttribute("other:key");
					String namespace = col.getAttribute("other:namespace");
					String type = col.getAttribute("other:type");
					MetaField wanted = new MetaField(key, namespace);
					boolean found = false;
					for (DataRecord shMeta : existingMetas) {
						String shKey = shMeta.get("key");
						String shNamespace = shMeta.get("namespace");
						MetaField stored = new MetaField(shKey, shNamespace);
						// Wanted and stored metafields are compared through MetaField.equals on
						// objects built from key and namespace alone. The first match wins and
						// keeps the stored id and type.
						if (wanted.equals(stored)) {
							existingMetafields.add(new MetaField(sqlCol, shMeta.get("id"),
									shKey, shNamespace, shMeta.get("type"), shMeta.get("type")));
							found = true;
							break;
						}
					}
					if (!found)
						newMetafields.add(new MetaField(sqlCol, null, key, namespace, type, col.getDataTypeName()));
				}
			}
		}
		return hasCustomKeys;
	}

	protected void updateExistingMetafields() throws ApiException {
		// Each stored metafield gets its own PUT to "metafields/{id}.json", with only the value in
		// the body.
		String urlFormat = "metafields/{0}.json";
		for (MetaField metafield : existingMetafields) {
			String id = metafield.getId();
			JsonBuilder json = new JsonBuilder();
			json.put("/json/metafield/value", metafield.getValue(), metafield.getJsonType());
			String url = ConnectorUtils.format(requestParams.get("shopUrl") + urlFormat, id);
			String postData = json.toString();

			// copy connection parameters and change request data.
			DataRecord req = executor.newRequest();
			ConnectorUtils.copyValues(requestParams, req, false);
			// The url, request type and body are set on the new request, not on requestParams.
			req.set("url", url);
			req.set("requestType", "PUT");
			req.set("postData", postData);
			executor.execute(new ShopifyRequestHandler(), req);
		}
	}

	protected void createNewMetafields(String productId, String variantId) throws ApiException {
		String urlFormat;
		// An empty variant id selects the product path; otherwise the variant path is used, e.g.
		// "products/7/variants/9/metafields.json".
		if (ConnectorUtils.isEmpty(variantId))
			urlFormat = "products/{0}/metafields.json";
		else
			urlFormat = "products/{0}/variants/{1}/metafields.json";
		for (MetaField metafield : newMetafields) {
			JsonBuilder json = new JsonBuilder();
			String value = metafield.getValue();
			json.put("/json/metafield/namespace", metafield.getNamespace(), JsonValueType.STRING);
			json.put("/json/metafield/key", metafield.getKey(), JsonValueType.STRING);
			// Namespace, key and type are always sent as strings, while the value uses the
			// metafield's own JSON type.
			json.put("/json/metafield/value", value, metafield.getJsonType());
			json.put("/json/metafield/type", metafield.getType(), JsonValueType.STRING);
			String url = ConnectorUtils.format(requestParams.get("shopUrl") + urlFormat, new String[] { productId, variantId });
			String postData = json.toString();

			// copy connection parameters and change request data.
			DataRecord req = executor.newRequest();
			ConnectorUtils.copyValues(requestParams, req, false);
			req.set("url", url);
			req.set("requestType", "POST");
			req.set("postData", postData);
			executor.execute(new ShopifyRequestHandler(), req);
		}

	}

	private String lookupProductId() throws ApiException {
		// Only ProductVariants needs a product id; every other table yields null.
		if (ConnectorUtils.equalsIgnoreCase(tableName, "ProductVariants")) {
			// an inserted variant names its product
			if (isInsert)
				return GraphQLHelper.getColumnValue(query.getStatement().getColumns(), "ProductId");
			// determine variants
			String rootXPath = "/json/variant";
			String requestType = "GET";
			String variantId = GraphQLHelper.getCriteriaValue(query.getStatement().getCriteria(), "id");
			DataRecord req = executor.newRequest();
			ConnectorUtils.copyValues(requestParams, req, false);
			String url = req.get("shopUrl") + "variants/" + variantId + ".json";
			req.set("url", url);
			req.set("repeatElementXPath", rootXPath);
			req.set("requestType", requestType);
			DataRecord[] res = executor.executeQuery(new ShopifyRequestHandler(), req);
			if (res.length > 0)
				return res[0].get("product_id");
		}
		return null;
	}

	@Override
	public void configureKeys(DataRecord req) throws ApiException {
		boolean isdraft = ConnectorUtils.toBoolean(requestParams.get("isdraftorder"), false);
		// Draft orders always key on id. Other tables use getKeyField, falling back to id when
		// that field is empty or missing from the record.
		final String keyField = isdraft ? "id" : getKeyField(useDynamicTable);
		String key = null;

		if (!ConnectorUtils.isEmpty(keyField))
			key = req.get(keyField);
		if (key == null)
			key = req.get("id");
		if (!ConnectorUtils.isEmpty(key))
			keyColumn = "id";

		// ProductListings and ProductOptions are keyed by ProductId instead, but only when a key
		// was found.
		if (!ConnectorUtils.isEmpty(key) && ConnectorUtils.contains(new String[] {"ProductListings", "ProductOptions"}, tableName, true))
			keyColumn = "ProductId";
		// keyValue is set even when key is null, so an insert with no returned key leaves recordId
		// null in execute.
		keyValue = key;		
	}

	@Override
	public String getTableName() {
		return null;
	}
}
