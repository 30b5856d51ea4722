package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base of the GraphQL query builders: builds, for the statement of a query context ("query") and
 * its table's metadata, the query document, its variables and the reply paths to read. The
 * query path (getQueryPath) gives the levels of the query: each "edges/node" in it closes a
 * connection, whose operation path ("/products"), node path ("/products/edges/node") and relative
 * path ("products") are kept by level, from 1. build() adds the selected columns' fields
 * (initialize), the WHERE clause as filter arguments (buildQuery), the ORDER BY items (applySort)
 * and the paging of each level (applyPagination).
 */
public abstract class BaseQueryBuilder implements PlannedQuery {

    protected final QueryContext context;
    protected GraphQLQueryBuilder document = new GraphQLQueryBuilder();
    protected JsonBuilder variables = new JsonBuilder();
    /** Reply path to the name its value is kept under, such as "nextPageToken_1". */
    protected Hashtable<String, String> responseMappings = new Hashtable<String, String>();
    protected Hashtable<Integer, Integer> pageSizes = new Hashtable<Integer, Integer>();
    protected Hashtable<Integer, String> operationPaths = new Hashtable<Integer, String>();
    protected Hashtable<Integer, String> nodePaths = new Hashtable<Integer, String>();
    protected Hashtable<Integer, String> relativePaths = new Hashtable<Integer, String>();
    /** The path of the records the columns' fields stand under. */
    protected String rootPath;
    protected BaseConnection properties;
    protected TableInfo table;
    protected TableSchema tableColumns;
    protected SqlStatement statement;
    /** The WHERE terms the query does not send, for the engine to apply to the rows. */
    protected List<SelectItem> discardedTerms = new ArrayList<SelectItem>();
    private final Hashtable<String, String> aliasMap = new Hashtable<String, String>();
    private final Hashtable<String, String> columnPaths = new Hashtable<String, String>();
    private int fetchedCount;

    public BaseQueryBuilder(QueryContext context) throws ApiException {
        this.context = context;
        properties = context.getConnection();
        statement = ((ParsedQuery) context.getContext().getObject("query")).getStatement();
        table = GraphQLHelper.getTableInfo(properties, statement.getSourceTable().getName());
        tableColumns = new TableSchema(table.getColumns());
    }

    /** The records a page of a level asks for. */
    public abstract int pageSize() throws ApiException;

    /** Adds the paging arguments of the operation at opName, level pageIndex, to the document. */
    public abstract void applyPagination(String opName, int pageIndex, String pageToken, String pageNumberKey) throws ApiException;

    /** The plan that turns the WHERE clause into filter arguments. */
    protected abstract QueryPlan createQuery() throws ApiException;

    /**
     * Builds the query; the first level continues from the page token the context's input
     * "rows@next" holds.
     */
    public void build() throws ApiException {
        initialize();
        buildQuery();
        SelectQuery select = statement.getSelect();
        if (select != null) {
            for (OrderByItem item : select.getOrderBy())
                applySort(item);
        }
        String pageToken = context.getContext().getString("rows@next");
        for (int level = 1; level <= operationPaths.size(); level++) {
            pageSizes.put(level, pageSize());
            applyPagination(operationPaths.get(level), level, level == 1 ? pageToken : null, joinPath("/json/data", operationPaths.get(level)));
        }
    }

    /** Works out the levels of the query path and adds the fields of the selected columns. */
    public void initialize() throws ApiException {
        String[] steps = ConnectorUtils.tokenize(getQueryPath(), "/");
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].equals("edges") && i + 1 < steps.length && steps[i + 1].equals("node")) {
                int level = operationPaths.size() + 1;
                operationPaths.put(level, path.toString());
                relativePaths.put(level, path.substring(1));
                path.append("/edges/node");
                nodePaths.put(level, path.toString());
                i++;
            } else {
                path.append('/').append(steps[i]);
            }
        }
        rootPath = path.toString();
        for (SqlExpression item : statement.getColumns()) {
            if (item.getExpression() instanceof WildcardExpression) {
                for (ColumnInfo column : tableColumns.getColumns())
                    addField(column);
            } else if (item.getColumnName() != null && tableColumns.getColumn(item.getColumnName()) != null) {
                addField(tableColumns.getColumn(item.getColumnName()));
            }
        }
    }

    /** The table's "other:queryXPath", else "/" + its resource name (first letter lower case) + "/edges/node". */
    protected String getQueryPath() throws ApiException {
        return ConnectorUtils.coalesce(table.getAttribute("other:queryXPath"), "/" + lowerFirst(table.getResourceName()) + "/edges/node");
    }

    /** Adds the column's field, at resolvePath(nodePaths, md, rootPath). */
    protected void addField(ColumnInfo md) throws ApiException {
        String path = resolvePath(nodePaths, md, rootPath);
        document.addField(path);
        columnPaths.put(path, md.getName());
        aliasMap.put(toKey(path), md.getName());
    }

    /**
     * Sends the WHERE clause through the plan; each parameter of the plan becomes a String
     * variable and an argument of the operation of its level (other:depth; 1 when empty).
     */
    protected QueryPlan buildQuery() throws ApiException {
        QueryPlan plan = createQuery();
        if (plan instanceof FilterBuilder && statement.getWhere() != null) {
            ((FilterBuilder) plan).addCondition(statement.getWhere(), false);
            discardedTerms = ((FilterBuilder) plan).getDiscardedTerms();
        }
        for (Object item : plan.getItems()) {
            FilterBuilder.Parameter parameter = (FilterBuilder.Parameter) item;
            String path = operationPaths.get(ConnectorUtils.toInt(parameter.depth, 1));
            addVariable(path == null ? rootPath : path, parameter.name, JsonValueType.STRING, parameter.name, "String", parameter.value);
        }
        return plan;
    }

    /** Whether the item can be sent: it sorts by a column that has an "other:orderBy" key. */
    public boolean applySort(OrderByItem o) throws ApiException {
        ColumnInfo column = tableColumns.getColumn(o.getColumnName());
        return column != null && !ConnectorUtils.isEmpty(column.getAttribute("other:orderBy"));
    }

    /** Declares variable name (argType) with value and passes it as argument argName of the field at path. */
    protected void addVariable(String path, String name, JsonValueType type, String argName, String argType, String value) throws ApiException {
        variables.set("/json/variables/" + name, value, type);
        document.addArgument("/", "$" + name, argType);
        document.addArgument(path, argName, "$" + name);
    }

    /**
     * The column's path: its relative path (other:relativePath, else its name with the first
     * letter in lower case) under the path of its level (other:depth) in paths, else under root.
     */
    protected String resolvePath(Hashtable<Integer, String> paths, ColumnInfo md, String root) throws ApiException {
        String base = paths.get(ConnectorUtils.toInt(md.getAttribute("other:depth"), 0));
        return joinPath(base == null ? root : base, ConnectorUtils.coalesce(md.getPath(), lowerFirst(md.getName())));
    }

    /** The key a reply names the value at a document path by: the aliases of aliased fields, in lower case, without outer "/". */
    protected static String toKey(String path) {
        List<String> names = new ArrayList<String>();
        for (String step : ConnectorUtils.tokenize(path, "/"))
            names.add(step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':')).toLowerCase());
        return String.join("/", names);
    }

    protected static String joinPath(String parent, String child) {
        if (ConnectorUtils.isEmpty(parent))
            return child;
        return (parent.endsWith("/") ? parent.substring(0, parent.length() - 1) : parent) + (child.startsWith("/") ? child : "/" + child);
    }

    /** Reply key (toKey) to the column its value goes to. */
    public Hashtable<String, String> getAliasMap() {
        return aliasMap;
    }

    /** The operation path of the deepest level, without the leading "/". */
    protected String getOperationPath() {
        String path = operationPaths.isEmpty() ? rootPath : operationPaths.get(operationPaths.size());
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * The request body: the query text and its variables. With useColumnAlias each column's field
     * is given the column's name as alias, which the reply then names its value by.
     */
    public String toGraphQL(boolean useColumnAlias) throws ApiException {
        if (useColumnAlias) {
            for (Map.Entry<String, String> column : columnPaths.entrySet()) {
                document.setAlias(column.getKey(), column.getValue());
                aliasMap.put(toKey(column.getKey().substring(0, column.getKey().lastIndexOf('/') + 1) + column.getValue()), column.getValue());
            }
            columnPaths.clear();
        }
        variables.set("/json/query", document.toString(), JsonValueType.STRING);
        return variables.toString();
    }

    /** Counts rows read for the query. */
    public void addFetched(int rows) {
        fetchedCount += rows;
    }

    @Override
    public int getFetchedCount() {
        return fetchedCount;
    }

    private static String lowerFirst(String name) {
        return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
