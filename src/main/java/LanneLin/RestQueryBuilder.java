package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the URL of a REST request from a parsed statement and the table's metadata. run() hands
 * the select list to addFieldSelection, the values of an INSERT or UPDATE to populateFields and
 * each term of the WHERE clause's AND chain to applyFilter; a term that is not applied becomes a
 * post filter for the engine. buildRequest then gives the URL, kept as urlSuffix.
 */
public abstract class RestQueryBuilder {

    protected CrudOperation operation = CrudOperation.SELECT;
    protected String tableName;
    protected Hashtable<String, QueryFilter> queryParams = new Hashtable<String, QueryFilter>();
    protected SqlStatement statement;
    protected TableInfo metadata;
    protected List<ClauseFilter> postFilters = new ArrayList<ClauseFilter>();
    protected String urlSuffix;

    public abstract String buildRequest() throws ApiException;

    public abstract boolean applyFilterCondition(FilterOperator op, FilterOperand left, FilterOperand right, boolean isStringLiteral) throws ApiException;

    public abstract void addFieldSelection(NodeList<SqlExpression> fields) throws ApiException;

    public abstract void recordParameter(QueryFilter param) throws ApiException;

    public abstract boolean isSupported(QueryFeature op) throws ApiException;

    public abstract void populateFields(Hashtable<String, QueryFilter> fields) throws ApiException;

    public void setMetadata(TableInfo metadata) {
        this.metadata = metadata;
    }

    public void setOperation(CrudOperation operation) {
        this.operation = operation;
    }

    /** The statement to build for; its table names the table. */
    public void setStatement(SqlStatement statement) {
        this.statement = statement;
        this.tableName = statement.getSourceTable().getName();
    }

    public boolean applyFilter(FilterOperator op, FilterOperand left, FilterOperand right, boolean isStringLiteral, SelectItem filter) throws ApiException {
        return applyFilterCondition(op, left, right, isStringLiteral);
    }

    public void run() throws ApiException {
        reset();
        if (operation == CrudOperation.SELECT)
            addFieldSelection(statement.getColumns());
        else if (operation == CrudOperation.INSERT || operation == CrudOperation.UPDATE)
            populateFields(queryParams);
        addCondition(statement.getWhere());
        urlSuffix = buildRequest();
    }

    private void addCondition(ValueExpression where) throws ApiException {
        if (where instanceof BinaryExpression && ((BinaryExpression) where).getOperator() == LogicalOperator.And) {
            addCondition(((BinaryExpression) where).getLeft());
            addCondition(((BinaryExpression) where).getRight());
        } else if (where instanceof Comparison && ((Comparison) where).getLeft() instanceof ColumnReference
                && metadata.getColumn(((ColumnReference) ((Comparison) where).getLeft()).getColumnName()) != null) {
            Comparison term = (Comparison) where;
            FilterOperand left = (FilterOperand) ExpressionHelper.evaluate(term.getLeft(), new FilterOperand());
            left.column = metadata.getColumn(left.columnRef);
            FilterOperand right = (FilterOperand) ExpressionHelper.evaluate(term.getRight(), new FilterOperand());
            boolean isStringLiteral = term.getRight() instanceof TypedValue && ((TypedValue) term.getRight()).getLiteral().getType() == DataType.STRING;
            if (!applyFilter(term.getOperator(), left, right, isStringLiteral, term))
                postFilters.add(new ClauseFilter(term, ClauseType.Where));
        } else if (where != null) {
            postFilters.add(new ClauseFilter(where, ClauseType.Where));
        }
    }

    /**
     * The first path whose {placeholders} the parameters all give (names ignore case), with them
     * filled in; the other parameters follow as a query string sorted by name. Without such a
     * path, the first one is used as it is.
     *
     * @param encode URL-encode the values
     * @param keepPathParams also send the parameters used in the path
     * @param withQuery add the query string
     * @param valuesOnly send only parameters that have a value
     * @param lowerNames lower-case the parameter names
     */
    public String buildUrl(Hashtable<String, QueryFilter> params, String[] paths, boolean encode, boolean keepPathParams, boolean withQuery, boolean valuesOnly, boolean lowerNames) {
        Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, QueryFilter> param : params.entrySet())
            values.put(lowerNames ? param.getKey().toLowerCase() : param.getKey(), param.getValue().getValue());
        String chosen = paths.length == 0 ? "" : paths[0];
        for (String path : paths) {
            if (placeholders(path).stream().allMatch(values::containsKey)) {
                chosen = path;
                break;
            }
        }
        List<String> used = placeholders(chosen);
        for (String name : used) {
            if (values.containsKey(name))
                chosen = chosen.replace("{" + name + "}", encode(values.get(name), encode));
        }
        StringBuilder url = new StringBuilder(chosen);
        if (withQuery) {
            for (Map.Entry<String, String> value : new TreeMap<String, String>(values).entrySet()) {
                if ((!keepPathParams && used.stream().anyMatch(value.getKey()::equalsIgnoreCase)) || (valuesOnly && ConnectorUtils.isEmpty(value.getValue())))
                    continue;
                url.append(url.indexOf("?") < 0 ? "?" : "&").append(value.getKey()).append("=").append(encode(value.getValue(), encode));
            }
        }
        return url.toString();
    }

    private static List<String> placeholders(String path) {
        List<String> names = new ArrayList<String>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^}]+)\\}").matcher(path);
        while (m.find())
            names.add(m.group(1));
        return names;
    }

    private static String encode(String value, boolean encode) {
        return value == null ? "" : encode ? java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8).replace("%2C", ",") : value;
    }

    public Hashtable getQueryParams() {
        return queryParams;
    }

    public String getTableName() {
        return tableName;
    }

    /** The request's path and query, as run built it. */
    public String getQueryString() {
        return urlSuffix;
    }

    public String getPath() {
        return urlSuffix == null ? null : urlSuffix.split("\\?")[0];
    }

    public List<ClauseFilter> getPostFilters() {
        return postFilters;
    }

    /**
     * Offers a select item to a count request: only a COUNT is answered by it.
     */
    public boolean addSelectItem(ValueExpression item, String alias, boolean distinct) {
        return item instanceof FunctionCall && ConnectorUtils.equalsIgnoreCase(item.getName(), "COUNT");
    }

    public void reset() {
        queryParams.clear();
        postFilters.clear();
    }
}
