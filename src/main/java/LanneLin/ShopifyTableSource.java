/*
 * Reads one resource table page by page. readRows sets up the request, including the next-page
 * URL, the repeat-element paths, the column mappings and the aggregates. It then calls
 * context.execute with this object as the row handler, so processRow receives the parsed
 * DataItems. For key tables, meaning resources listed in tableKeyColumns, processRow carries
 * parent and other values forward from earlier rows and emits only rows whose key column is
 * non-empty. For other tables it emits every row and, once a page is full, requests the next page
 * by since_id. When custom fields are included, rows are buffered, given their metafields after
 * the request and written at the end.
 */
package LanneLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ShopifyTableSource extends BaseTableSource
        implements Operation, RowHandler
{

    /**
     * Maps a lowercased resource name to the column that must be non-empty for a key-table row to
     * be emitted. Each read takes its own copy, whose "ordersitems" entry readRows may overwrite.
     */
    private static final Hashtable<String, String> tableKeyColumns = new Hashtable<String, String>();
    private final Hashtable<String, String> keyColumns = new Hashtable<String, String>(tableKeyColumns);
    /**
     * True when the lowercased resource name has an entry in keyColumns.
     */
    private boolean isKeyTable = false;
    /**
     * When set, emitted rows get a LineNumber value, and the counter is kept in the state store
     * under pushedRows.
     */
    private boolean pushedRowsEnabled = false;
    /**
     * Counts the rows seen by processRow. It is compared with pageSize to decide when to request
     * the next page.
     */
    private int rowCount = 0;
    private int pushedRowCount = 0;
    private String nextPageUrl;
    /**
     * Built from the first row only, and then reused to merge the mirror values of each later row.
     */
    private HashMap rowTemplate = null;

    /**
     * "-1" means no parent id has been seen yet. processRow does not fill the parent id forward
     * while it holds this value.
     */
    private String lastParentId = "-1";
    private Hashtable<String, String> columnMappings = new Hashtable<String, String>();
    private Hashtable mirrorColumns = new Hashtable();
    private String parentIdField = null;
    private boolean includeCustomFields = false;
    private ArrayList<DataItem> customFieldRows = new ArrayList<DataItem>();
    private ArrayList<ColumnInfo> customFieldColumns = new ArrayList<ColumnInfo>();

    /**
     * Starts as "id" and is replaced in readRows by the first key column.
     */
    private String idField = "id";

    private String doubleSubRepeatKey;
    private String lastDoubleSubRepeatValue;
    private boolean headerLinkPagination;
    private String duplicateValueField = null;
    /**
     * Uses the same "-1" sentinel as lastParentId, for the value carried forward into
     * duplicateValueField.
     */
    private String duplicateValue = "-1";
    private int pageSize;

    @Override
    public void readRows(ExecutionContext operation) throws ApiException
    {
        ArrayList baseRepeatPath = new ArrayList();

        initialize(operation);

        // pageSize is looked up before resourceName is lowercased, so it receives the name as
        // given.
        pageSize = getPageSize(connection, resourceName);
        resourceName = resourceName.toLowerCase();
        // Checked after lowercasing, because every key in keyColumns is lowercase.
        isKeyTable = keyColumns.containsKey(resourceName);
        doubleSubRepeatKey = tableInfo.getProperty("other:doublesubRepeatKey");

        headerLinkPagination = ConnectorUtils.toBoolean(context.getString("isHeaderLinkPagination"), false);
        includeCustomFields = connectionProps.getBoolean("IncludeCustomFields", false) && ConnectorUtils.toBoolean(tableInfo.getProperty("other:dynamicTable"), false);
        pushedRowsEnabled = ConnectorUtils.contains(TableGroups.lineNumberedTables, tableName, true);
        // When an earlier page left a rows@next URL, the query is not run again and that URL is
        // used.
        nextPageUrl = context.getString("rows@next");

        if (ConnectorUtils.isEmpty(nextPageUrl))
        {
            ((CountQueryState) query).setUseProjection(ConnectorUtils.toBoolean(requestParams.getParam("tableSupportsFieldFiltering"), false));

            try
            {
                query.run();
            }
            catch (Exception e)
            {
                // A failure with this exact message ends the read without any rows. Every other
                // failure is rethrown.
                if (ConnectorUtils.equalsIgnoreCase(ConnectorUtils.getMessage(e), "NoRecordsFulfillmentEvents"))
                {
                    return;
                }
                else
                {
                    throw e;
                }
            };

            nextPageUrl = ((CountQueryState) query).buildPageUrl(context, requestParams.getParam("shopurl"));
        }

        if (!((CountQueryState) query).isCountOnly())
        {
            Hashtable queryParams = query.getQueryParams();

            // Fulfillments or refunds queried by their own ids: mappings are made relative to the nested object
            boolean isFulfillmentsTableQuery = ConnectorUtils.equalsIgnoreCase(resourceName, "Fulfillments") &&
                    (queryParams.containsKey("fulfillmentid") || queryParams.containsKey("fulfillmentorderid"));
            boolean isRefundsTableQuery = queryParams.containsKey("refundsid") ||
                    (ConnectorUtils.contains(new String[]{"RefundTransactions", "RefundAdjustments"}, resourceName, true) && queryParams.containsKey("id"));

            if (ConnectorUtils.equalsIgnoreCase(resourceName, "Products"))
            {
                String[] statusColumns =
                        {"published_status", "status"};
                for (String key : statusColumns)
                {
                    if (queryParams.containsKey(key))
                    {
                        ColumnInfo statusColumn = tableSchema.findColumn(key.replace("_", ""));
                        // Filtering on published_status or status looks up the column without the
                        // underscore, for example publishedstatus. The filter value must be one of
                        // that column's values attribute, otherwise the read fails with 500.
                        if (!ConnectorUtils.contains(statusColumn.getAttribute("values"), ((QueryFilter) queryParams.get(key)).getValue(), true))
                        {
                            throw new ApiException("500", "The data table " + tableName + " expects one of the following as a value for the attribute " + statusColumn.getName() + ". The eligible values are: " + statusColumn.getAttribute("values"));
                        }
                    }
                }
            }

            // The first key column in column order becomes idField. If there is none, it stays
            // "id".
            for (ColumnInfo e : columnSet.getColumns())
            {
                if (e.isKey())
                {
                    idField = e.getName();
                    break;
                }
            }

            if (((CountQueryState) query).getOrderKind() == CountQueryState.OrderKind.DRAFT_ORDER)
            {
                baseRepeatPath.add("/json/draft_orders");
                baseRepeatPath.add("/json/draft_order");
                requestParams.addParam("subrepeatelement", "/json/draft_orders/line_items");
                requestParams.addParam("subrepeatelement", "/json/draft_order/line_items");
                // Both ordersitems writes go to this instance's copy, so the shared defaults are
                // left untouched.
                keyColumns.put("ordersitems", "orderid");
            }
            else
            {
                if (((CountQueryState) query).getOrderKind() == CountQueryState.OrderKind.ABANDONED_CHECKOUT)
                {
                    baseRepeatPath.add("/json/checkouts");
                    requestParams.addParam("subrepeatelement", "/json/checkouts/line_items");
                    keyColumns.put("ordersitems", "productid");
                }
            }

            // The table's own repeat element is added after any order-specific paths.
            baseRepeatPath.add(requestParams.getParam("repeatelementxpath"));

            for (int i = 0; i < operation.getCount("repeatElementXPathSingle"); i++)
            {
                baseRepeatPath.add(operation.getValueAt("repeatElementXPathSingle", i));
            }

            for (int i = 0; i < operation.getCount("subRepeatElementSingle"); i++)
            {
                requestParams.addParam("subrepeatelement", operation.getValueAt("subRepeatElementSingle", i));
            }

            // Products and ProductVariants need the additional repeat elements
            if (ConnectorUtils.equalsIgnoreCase(tableName, "Products") || ConnectorUtils.equalsIgnoreCase(tableName, "ProductVariants"))
            {
                baseRepeatPath.add(tableInfo.getProperty("other:repeatElementXPath"));
                baseRepeatPath.add(tableInfo.getProperty("other:repeatElementXPathSingle"));
            }

            for (ColumnInfo e : columnSet.getColumns())
            {
                String colName = e.getName();
                String mapping = e.getAttribute("other:internalName");
                String aggregate = e.getAttribute("other:aggregate");

                // For fulfillments or refunds queried by their own ids, OrderId maps to order_id
                // and the prefix is stripped. For example, fulfillments/tracking_number becomes
                // tracking_number. Columns outside the object get an empty mapping, so no mapping
                // is added for them.
                if (isFulfillmentsTableQuery || isRefundsTableQuery)
                {
                    String objectName = isFulfillmentsTableQuery ? "fulfillments/" : "refunds/";
                    if (ConnectorUtils.equalsIgnoreCase(colName, "OrderId"))
                    {
                        mapping  = "order_id";
                    }

                    else if (ConnectorUtils.contains(mapping, objectName, true))
                    {
                        mapping = ConnectorUtils.replace(mapping, objectName, "");
                    }

                    else
                    {
                        mapping = "";
                    }

                    aggregate = ConnectorUtils.replace(aggregate, objectName,"");
                }

                if (!(ConnectorUtils.isEmpty(mapping)))
                {
                    // Keys are lowercased column names, and mappings use dots in place of slashes.
                    // For example, Line_Items/Price becomes line_items.price.
                    columnMappings.put(colName.toLowerCase(), ConnectorUtils.replace(mapping, "/", ".").toLowerCase());
                }

                if (!(ConnectorUtils.isEmpty(aggregate)))
                {
                    // Sets one aggregatexpaths#/aggregatenames# pair for each base path, with the
                    // xpath built as the path followed by the aggregate.
                    for (String xpath : (ArrayList<String>) baseRepeatPath)
                    {
                        requestParams.setParam("aggregatexpaths#", xpath + aggregate);
                        requestParams.setParam("aggregatenames#", colName);
                    }
                }

                // There is no break here, so the last column flagged as parentId or
                // duplicateValExpected wins.
                if (isKeyTable && (ConnectorUtils.toBoolean(e.getAttribute("other:parentId"), false)))
                {
                    parentIdField = colName;
                }

                if (isKeyTable && ConnectorUtils.toBoolean(e.getAttribute("other:duplicateValExpected"), false))
                {
                    duplicateValueField = colName;
                }

            }


        }

        else
        {
            // In count-only mode, each select item whose expression is count is mapped from its
            // normalized alias to count.
            baseRepeatPath.add("/json/");
            for (SelectColumn expr : statement.getSelectList().getItems())
            {
                if (ConnectorUtils.equalsIgnoreCase(expr.getExpression(), "count"))
                {
                    columnMappings.put(ConnectorUtils.normalize(expr.getColumnAlias()), "count");
                }
            }
        }
        if (pushedRowsEnabled)
        {
            // Restores the LineNumber counter, defaulting to 1. It is saved back after execute so
            // that numbering continues on the next read.
            pushedRowCount =
                    ConnectorUtils.toInt(ConnectorUtils.asString(OutputHelper.getState((StateStore) output.getComponent("statestore"), "pushedRows")), 1);
        }

        requestParams.setParam("requesttype", "get");
        requestParams.setParam("url", nextPageUrl);
        // Every base path goes into a single comma-separated parameter.
        requestParams.setParam("repeatelementxpath", ConnectorUtils.join(",", baseRepeatPath));

        // Passes this object as the row handler, so processRow runs for the parsed rows before
        // execute returns.
        context.execute(new ShopifyRequestHandler(), requestParams, this);
        if (pushedRowsEnabled)
        {
            OutputHelper.setState(OutputHelper.getStateStore(output), "pushedRows", pushedRowCount);
        }

        // Metafields are added only after every row of the page has been received. Schema rows are
        // pushed only when there is no next page, and the buffered rows are written last.
        if (includeCustomFields)
        {
            addCustomFields();
            if (ConnectorUtils.isEmpty(context.getString("rows@next")))
            {
                addCustomFieldColumns();
            }
            writeCustomFieldRows();
        }

        // Without a parent id filter, continue from the last parent id seen
        if (isKeyTable && !((CountQueryState) query).isFilteredByParentId())
        {
            // If lastParentId is still "-1", withSinceId returns an empty URL.
            this.requestPage(lastParentId);
        }
    }

    // Fetches the metafields of each buffered row and adds them to the row as extra columns
    private void addCustomFields()
        throws ApiException
    {
        DataItem[] metafieldsArray;

        for (DataItem row : customFieldRows)
        {
            String key;
            String namespace;
            String id = row.getValue("id");
            String productId = row.getValue("productid");

            // The metafields for a row are looked up by its id and productid.
            metafieldsArray = fetchMetafields(output, id, productId, fetchOptions);

            if (metafieldsArray != null)
            {
                for (DataItem metafield : metafieldsArray)
                {
                    key = metafield.getValue("key");
                    namespace = metafield.getValue("namespace");

                    for (ColumnInfo e : columnSet.getColumns())
                    {
                        if (ConnectorUtils.toBoolean(e.getAttribute("other:isMetaField"), false) &&
                                ConnectorUtils.equalsIgnoreCase(e.getAttribute("other:namespace"), namespace) &&
                                ConnectorUtils.equalsIgnoreCase(e.getAttribute("other:key"), key))
                        {
                            key = e.getName();
                            break;
                        }
                    }
                    row.setValue(key, metafield.getValue("value"));
                    // Each metafield adds a column of size 2000, with its type taken from
                    // getSqlTypeCode.
                    ColumnInfo newColumn = new ColumnInfo(key, getSqlTypeCode(metafield.getValue("type")), 2000);
                    customFieldColumns.add(newColumn);
                }
            }
        }
    }

    private String withSinceId(String url, String sinceId)
    {
        // A "-1" id or the ProductListings table yields an empty URL. Otherwise an existing
        // since_id is replaced; for example, &since_id=100 with sinceId 250 becomes &since_id=250.
        // A URL without since_id is returned unchanged.
        if (!ConnectorUtils.equalsIgnoreCase(sinceId, "-1") && !ConnectorUtils.equalsIgnoreCase(tableName, "ProductListings"))
        {
            Regex pattern = new Regex("(&since_id=[0-9]+)");

            if (pattern.match(url).found())
            {
                url = url.replace(pattern.match(url).group(1), "&since_id=" + sinceId);
            }
        }

        else
        {
            url = "";
        }

        return url;
    }

    private void addCustomFieldColumns()
            throws ApiException
    {
        for (ColumnInfo e : columnSet.getColumns())
        {
            saveColumnMetadata(e);
        }
        for (ColumnInfo e : customFieldColumns)
        {
            saveColumnMetadata(e);
        }
    }

    private void saveColumnMetadata(ColumnInfo e)
            throws ApiException
    {
        // Writes one schema row, marked with @isschema true, for each column.
        output.setAttribute("ColumnName", e.getName());
        output.setAttribute("TableName", tableName);
        output.setAttribute("IsKey", e.isKey() + "");
        output.setAttribute("DataTypeName", sqlTypeName(e.getDataType()));
        output.setAttribute("other:internalname", e.getAttribute("other:internalName"));
        output.setAttribute("@isschema", "true");
        output.push();
    }

    public void requestPage(String offset) throws ApiException
    {
        ((PageProvider) context.getObject("pageprovider")).setNextPageUrl(withSinceId(nextPageUrl, offset));
    }

    @Override
    public void processRow(DataItem item) throws ApiException
    {
        rowCount++;

        String id = item.getValue(idField);

        // An empty id becomes "-1", so a full page ending on such a row gets an empty next URL.
        if (ConnectorUtils.isEmpty(id))
        {
            id = "-1";
        }

        if (rowTemplate == null)
        {
            rowTemplate = item.getAttributeMap();
            OutputHelper.applyMappings(rowTemplate, columnMappings);
            OutputHelper.addMirrorColumns(rowTemplate, tableSchema, selection.getOutputColumns(), mirrorColumns, "other:mirrortooutput");
        }

        OutputHelper.mergeMirrorValues(rowTemplate, item.getValueMap(), mirrorColumns);


        if (isKeyTable && !((CountQueryState) query).isCountOnly())
        {
            if (!ConnectorUtils.isEmpty(doubleSubRepeatKey))
            {
                // Carries the last non-empty value forward into rows where this key is missing.
                lastDoubleSubRepeatValue = ConnectorUtils.coalesce(item.getValue(doubleSubRepeatKey), this.lastDoubleSubRepeatValue);
                item.setValue(doubleSubRepeatKey, lastDoubleSubRepeatValue);
            }

            if (!ConnectorUtils.isEmpty(duplicateValueField))
            {
                // A null value is filled from the last recorded value. A non-empty value is
                // recorded. An empty string is neither filled nor recorded.
                if (item.getValue(duplicateValueField) == null && !duplicateValue.equals("-1"))
                {
                    item.setValue(duplicateValueField, duplicateValue);
                }

                else if (!ConnectorUtils.isEmpty(item.getValue(duplicateValueField)))
                {
                    duplicateValue = item.getValue(duplicateValueField);
                }
            }

            // Applies the same carry-forward rule to the parent id, so child rows without one
            // inherit the previous parent's id.
            if (item.getValue(parentIdField) == null && !lastParentId.equals("-1"))
            {
                item.setValue(parentIdField, lastParentId);
            }

            else if (!ConnectorUtils.isEmpty(item.getValue(parentIdField)))
            {
                lastParentId = item.getValue(parentIdField);
            }

            // Only rows whose key column for this resource is non-empty are emitted. For example,
            // an ordersitems row with an empty itemid is dropped.
            if (!ConnectorUtils.isEmpty(item.getValue(keyColumns.get(resourceName))))
            {
                emitRow(item);
            }
        }

        else
        {
            // The next page is requested only when the count equals pageSize. For example, with a
            // pageSize of 250, the 250th row's id becomes the since_id. A shorter page sets no
            // next URL here.
            if (rowCount == pageSize && !headerLinkPagination)
            {
                this.requestPage(id);
            }
            emitRow(item);
        }
    }

    private void emitRow(DataItem item)
        throws ApiException
    {

        // Buffered rows get neither a LineNumber nor a push here. writeCustomFieldRows pushes them
        // later.
        if (includeCustomFields)
        {
            customFieldRows.add(item);
        }

        else
        {

            if (pushedRowsEnabled)
            {
                item.setValue("LineNumber", ConnectorUtils.valueOf(pushedRowCount++));
            }

            output.push();
        }
    }

    private void writeCustomFieldRows() throws ApiException
    {
        for (DataItem item : customFieldRows)
        {
            // Attributes are copied before values, so a value with the same key overwrites the
            // attribute.
            output.getCurrentItem().putAll(item.getAttributeMap());
            output.getCurrentItem().putAll(item.getValueMap());
            output.push();
        }
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    protected int getSqlTypeCode(String dataTypeName)
    {
        // Only integer, double and decimal get their own codes. Every other type name maps to
        // VARCHAR.
        if (ConnectorUtils.equalsIgnoreCase(DataTypes.normalize(dataTypeName), "integer"))
        {
            return Types.INTEGER;
        } else if (ConnectorUtils.equalsIgnoreCase(DataTypes.normalize(dataTypeName), "double"))
        {
            return Types.DOUBLE;
        } else if (ConnectorUtils.equalsIgnoreCase(DataTypes.normalize(dataTypeName), "decimal"))
        {
            return Types.DECIMAL;
        }
        return Types.VARCHAR;
    }

    private static String sqlTypeName(int typeCode)
    {
        // Returns the name used in the schema rows, for example string for VARCHAR and datetime
        // for TIMESTAMP. Unknown codes give an empty string.
        switch (typeCode)
        {
            case Types.BINARY:
                return "binary";
            case Types.BIGINT:
                return "bigint";
            case Types.DATE:
                return "date";
            case Types.DECIMAL:
                return "decimal";
            case Types.DOUBLE:
                return "double";
            case Types.FLOAT:
                return "float";
            case Types.INTEGER:
                return "integer";
            case Types.NUMERIC:
                return "numeric";
            case Types.SMALLINT:
                return "smallint";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.TINYINT:
                return "tinyint";
            case Types.VARBINARY:
                return "varbinary";
            case Types.VARCHAR:
                return "string";
            case Types.BOOLEAN:
                return "boolean";
            case Types.JAVA_OBJECT:
                return "object";
            default:
                return "";
        }
    }

    /**
     * Maps each key-table resource to the column that must be non-empty for processRow to emit a
     * row.
     */
    static
    {
        tableKeyColumns.put("customeraddresses", "addresses.customer_id");
        tableKeyColumns.put("taxitems", "taxitemtitle");
        tableKeyColumns.put("shippingitems", "title");
        tableKeyColumns.put("ordersitems", "itemid");
        tableKeyColumns.put("draftorderitems", "draftorderid");
        tableKeyColumns.put("refundsitems", "itemid");
        tableKeyColumns.put("fulfillments", "id");
        tableKeyColumns.put("refunds", "id");
        tableKeyColumns.put("noteattributes", "name");
        tableKeyColumns.put("abandonedcheckoutsitems", "productid");
        tableKeyColumns.put("refundtransactions", "transactionsid");
        tableKeyColumns.put("refundadjustments", "id");
        tableKeyColumns.put("productoptions", "id");
        tableKeyColumns.put("orderitemproperties", "name");
        tableKeyColumns.put("orderitemdiscountallocations", "applicationindex");
        tableKeyColumns.put("draftorderitemproperties", "name");
        tableKeyColumns.put("discountapplications", "type");
        tableKeyColumns.put("draftorderitemtaxlines", "taxtitle");
        tableKeyColumns.put("shippingitemdiscountallocations", "amount");
        tableKeyColumns.put("orderdiscountcodes", "code");
    }
}
