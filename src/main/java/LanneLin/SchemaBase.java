package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the columns of a table's schema: the table's own columns, and, when includeMetaFields is
 * set, the metafield definitions of the table's owner type read from the shop's GraphQL API. The
 * host sets the connection, table and includeMetaFields, then calls buildColumns; finishColumns
 * gives the table the built list.
 */
public abstract class SchemaBase {

    protected List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    protected BaseConnection connection;
    protected String tableName;
    protected TableInfo tableInfo;
    protected boolean includeMetaFields;

    public abstract void buildColumns() throws ApiException;

    public abstract void addMetaFields() throws ApiException;

    public abstract Hashtable getInternalSchemas();

    public abstract String getSchemaName();

    public void setConnection(BaseConnection conn) throws ApiException {
        this.connection = conn;
    }

    protected void loadColumns() {
        columns.addAll(tableInfo.getColumns());
    }

    protected void finishColumns() {
        List<ColumnInfo> built = new ArrayList<ColumnInfo>(columns);
        tableInfo.getColumns().clear();
        tableInfo.getColumns().addAll(built);
    }

    /**
     * The metafield definitions whose owner type is the table's name in upper case without its
     * last "s" ("Products": PRODUCT), named by their definition name as an identifier; those whose
     * normalized name is a key of existing are left out.
     */
    protected List getMetaFields(BaseConnection conn, String table, Hashtable existing) throws ApiException {
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", conn);
        HttpRequest request = ShopifyApiHelper.buildRequest(cx);
        request.setUrl(ShopifyApiHelper.getShopUrl(conn) + "admin/api/" + ShopifyApiHelper.getApiVersion(conn) + "/graphql.json");
        GraphQLQueryBuilder query = new GraphQLQueryBuilder();
        for (String field : new String[]{"name", "key", "namespace", "description", "type/name"})
            query.addField("/metafieldDefinitions/edges/node/" + field);
        query.addArgument("/", "$ownerType", "MetafieldOwnerType!");
        query.addArgument("/metafieldDefinitions", "ownerType", "$ownerType");
        query.addArgument("/metafieldDefinitions", "first", "250");
        String ownerType = table.toUpperCase().replaceAll("S$", "");

        List<MetaField> result = new ArrayList<MetaField>();
        JsonStreamReader reader = new JsonStreamReader(cx);
        reader.setRootPath("/json/data/metafieldDefinitions/edges/node");
        reader.addHandler(item -> {
            String name = ConnectorUtils.toIdentifier(item.getValue("name"));
            if (!existing.containsKey(ConnectorUtils.normalize(name)))
                result.add(new MetaField(name, item.getValue("type.name"), item.getValue("description"), item.getValue("key"), item.getValue("namespace")));
        });
        new GraphQlStream(request, reader).exchange("{\"query\": \"" + query + "\", \"variables\": {\"ownerType\": \"" + ownerType + "\"}}");
        return result;
    }
}
