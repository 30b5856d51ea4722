package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the REST table reads. initialize sets up, from the operation's context, the connection,
 * the statement ("query") and its table's metadata, the REST request for the statement and the
 * request values: the operation's inputs plus "shopurl", the connection's REST address. Each call
 * of execute reads one page with readRows.
 */
public abstract class BaseTableSource implements Operation {

    protected ExecutionContext context;
    protected GraphQLConnection connection;
    protected BaseConnection connectionProps;
    protected String tableName;
    protected String resourceName;
    protected TableInfo tableInfo;
    protected TableSchema tableSchema;
    protected TableSchema columnSet;
    protected SqlStatement statement;
    protected SqlStatement selection;
    protected RestQueryBuilder query;
    /** The values of the page request; "name#" adds a value. */
    protected DataRecord requestParams;
    /** The values every further request of the read starts from. */
    protected DataRecord fetchOptions;
    protected OutputWriter output;

    public abstract void readRows(ExecutionContext operation) throws ApiException;

    public abstract String getDescription();

    @Override
    public String getName() {
        return tableName;
    }

    @Override
    public void execute(ExecutionContext context) throws ApiException {
        readRows(context);
    }

    protected void initialize(ExecutionContext operation) throws ApiException {
        context = operation;
        connectionProps = connection = operation.getObject("connection");
        ParsedQuery parsed = operation.getObject("query");
        statement = selection = parsed.getStatement();
        tableName = statement.getSourceTable().getName();
        tableInfo = GraphQLHelper.getTableInfo(connection, tableName);
        resourceName = tableInfo.getResourceName();
        tableSchema = columnSet = new TableSchema(tableInfo.getColumns());
        query = new CountQueryState(connection);
        query.setStatement(statement);
        query.setMetadata(tableInfo);
        query.setOperation(parsed.getType());
        fetchOptions = new DataRecord();
        fetchOptions.set("shopurl", ShopifyApiHelper.buildApiUrl(connection, true));
        requestParams = new DataRecord();
        ConnectorUtils.copyValues(operation.getParameters(), requestParams, true);
        ConnectorUtils.copyValues(fetchOptions, requestParams, false);
        output = operation.getOutput();
    }

    public int getPageSize(BaseConnection connection, String tableName) throws ApiException {
        return PageSizes.getPageSize(connection, tableName);
    }

    /**
     * The metafields of a product (productId empty) or of a variant of the product, read with
     * one request from the values of options.
     */
    protected DataItem[] fetchMetafields(OutputWriter output, String id, String productId, DataRecord options) throws ApiException {
        DataRecord request = new DataRecord();
        ConnectorUtils.copyValues(options, request, true);
        String owner = ConnectorUtils.isEmpty(productId) ? "products/" + id : "products/" + productId + "/variants/" + id;
        request.set("url", options.get("shopurl") + owner + "/metafields.json");
        request.set("requesttype", "GET");
        request.set("repeatelementxpath", "/json/metafields");
        List<DataItem> metafields = new ArrayList<DataItem>();
        context.execute(new ShopifyRequestHandler(), request, (RowHandler) metafields::add);
        return metafields.toArray(new DataItem[0]);
    }
}
