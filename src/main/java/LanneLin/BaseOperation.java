package LanneLin;

import java.util.ArrayList;

/**
 * Base of the REST write operations and procedures: names the table it works on. begin reads a
 * write statement's table, columns and connection from the context, builds its request URL
 * (queryBuilder) and copies the context's inputs into the request (requestParams); end gives the
 * written row's key (keyColumn = keyValue) as the output row.
 */
public abstract class BaseOperation implements Operation {

    protected ExecutionContext executor;
    protected GraphQLConnection connection;
    protected ParsedQuery query;
    protected String tableName;
    protected TableInfo table;
    protected TableSchema columns;
    protected ColumnFilter columnFilter;
    protected RestQueryBuilder queryBuilder;
    protected DataRecord requestParams;
    protected boolean isInsert;
    protected boolean isOrder;
    /** The owner handed on to fetchMetafields; none is set. */
    protected String metafieldOwner;
    protected String keyColumn;
    protected String keyValue;

    public abstract String getTableName();

    @Override
    public String getName() {
        return getTableName();
    }

    /**
     * The columns are restricted as the request the engine's cursor (context object "cursor")
     * stands on asks; without a cursor every column passes.
     */
    protected void begin(ExecutionContext context) throws ApiException {
        executor = context;
        connection = context.getObject("connection");
        query = context.getObject("query");
        SqlStatement statement = query.getStatement();
        tableName = statement.getSourceTable().getName();
        table = GraphQLHelper.getTableInfo(connection, tableName);
        columns = new TableSchema(table.getColumns());
        isInsert = statement.getOperation() == CrudOperation.INSERT;
        isOrder = ConnectorUtils.equalsIgnoreCase(tableName, "Orders");
        columnFilter = new ColumnFilter() { };
        Cursor cursor = context.getObject("cursor");
        if (cursor != null)
            columnFilter.prepare(cursor);
        else
            columnFilter.restricted = false;
        requestParams = context.newRequest();
        ConnectorUtils.copyValues(context.getParameters(), requestParams, true);
        CountQueryState builder = new CountQueryState(connection);
        builder.setMetadata(table);
        builder.setOperation(statement.getOperation());
        builder.setStatement(statement);
        builder.run();
        queryBuilder = builder;
    }

    protected void end() {
        if (!ConnectorUtils.isEmpty(keyColumn)) {
            executor.setResult(keyColumn, keyValue);
            executor.pushRow();
        }
    }

    /** The reply field of the written row's key: the key column's internal name, else null. */
    protected String getKeyField(boolean dynamicTable) {
        for (ColumnInfo column : columns.getAll()) {
            if (column.isKey())
                return column.getAttribute("other:internalName");
        }
        return null;
    }

    /**
     * The JSON body of a write: each field's value under root at the column's internal name, else
     * its lower-case name, typed by the column's SQL type; "" without fields. queryString (the
     * request's query) adds nothing to the body.
     */
    protected String buildPostData(ArrayList<ColumnValue> fields, String root, String queryString) throws ApiException {
        JsonBuilder json = new JsonBuilder();
        for (ColumnValue field : fields) {
            String name = ConnectorUtils.coalesce(field.column.getAttribute("other:internalName"), ConnectorUtils.normalize(field.column.getName()));
            json.put(root + name, field.value, GraphQLHelper.toJsonType(field.column.getSqlType(), JsonValueType.STRING));
        }
        return json.toString();
    }

    /**
     * GETs the metafields of a product (products/{recordId}/metafields.json), or of a variant when
     * productId is given (products/{productId}/variants/{recordId}/metafields.json); none without
     * a record id (an insert).
     */
    protected DataRecord[] fetchMetafields(ExecutionContext context, String recordId, String productId, String owner) throws ApiException {
        if (ConnectorUtils.isEmpty(recordId))
            return new DataRecord[0];
        DataRecord request = context.newRequest();
        String record = ConnectorUtils.isEmpty(productId) ? recordId : productId + "/variants/" + recordId;
        request.set("url", requestParams.get("shopurl") + "products/" + record + "/metafields.json");
        request.set("requesttype", "GET");
        request.set("repeatelementxpath", "/json/metafields");
        return context.executeQuery(new ShopifyRequestHandler(), request);
    }
}
