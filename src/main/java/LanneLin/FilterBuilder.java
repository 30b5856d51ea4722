/*
 * Collects filter parameters from a WHERE clause by walking its AND chain, one term at a time. A
 * comparison whose operands split into a table column and a value becomes a Parameter in items.
 * Any other term is kept in discardedTerms.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the WHERE clause of a GraphQL query into filter parameters of the plan (getItems): the
 * terms of an AND chain are taken one by one (addFilterTerm); a term that cannot be sent is kept
 * in discardedTerms, for the engine to apply to the rows.
 */
public abstract class FilterBuilder implements QueryPlan {

    /** A planned parameter: the column it filters, its name, type, value and placement. */
    public static class Parameter {
        public final ColumnInfo column;
        public final String name, type, value, operator, path, depth;
        public final ParameterKind kind;

        Parameter(ColumnInfo column, String name, String type, String value, String operator, String path, String depth, ParameterKind kind) {
            this.column = column;
            this.name = name;
            this.type = type;
            this.value = value;
            this.operator = operator;
            this.path = path;
            this.depth = depth;
            this.kind = kind;
        }
    }

    protected final TableSchema table;
    protected List columns;
    protected NodeList<OrderByItem> sortOrder;
    /**
     * Stays -1 until setLimit is called.
     */
    protected int limit = -1;
    protected List<String> pathFilters = new ArrayList<String>();
    protected List<SelectItem> discardedTerms = new ArrayList<SelectItem>();
    /**
     * Gets one And for each AND node visited, not one for each term.
     */
    protected List<LogicalOperator> operators = new ArrayList<LogicalOperator>();
    private final List<Parameter> items = new ArrayList<Parameter>();

    public FilterBuilder(TableSchema table) throws ApiException {
        this.table = table;
    }

    /**
     * Splits each AND node and adds its left side before its right. For A=1 AND (B=2 OR C=3), A=1
     * can become a parameter, but the OR node is kept whole as a discarded term. With defaultNot
     * true, every comparison is discarded.
     */
    public void addCondition(SelectItem item, boolean defaultNot) throws ApiException {
        if (item instanceof BinaryExpression && ((BinaryExpression) item).getOperator() == LogicalOperator.And) {
            operators.add(LogicalOperator.And);
            addCondition(((BinaryExpression) item).getLeft(), defaultNot);
            addCondition(((BinaryExpression) item).getRight(), defaultNot);
            return;
        }
        if (item instanceof Comparison && !defaultNot) {
            Comparison term = (Comparison) item;
            FilterOperand left = new FilterOperand();
            FilterOperand right = new FilterOperand();
            // False when the left side names no column of the table, or the right side has no
            // value (IS and IS NOT excepted); the term then falls through to be discarded.
            if (FilterTermParser.splitOperands(term, left, right, table, term.getOperator(), null)) {
                addFilterTerm(term, left, right, term.getOperator());
                return;
            }
        }
        // A null item is dropped without being recorded.
        if (item != null)
            discardedTerms.add(item);
    }

    protected void addFilterTerm(Comparison filterTerm, FilterOperand leftOperand, FilterOperand rightOperand, FilterOperator oper) throws ApiException {
        ColumnInfo column = leftOperand.getColumn();
        // An IN list is joined with commas, so the values a and b become "a,b".
        String value = rightOperand.getValues() != null ? ConnectorUtils.join(",", rightOperand.getValues()) : rightOperand.getValue();
        // The column is looked up again by its reference to get the API name. A column without a
        // path or other:depth gets "" for it.
        addParameter(column, getColumnName(leftOperand.columnRef, oper), DataTypes.getTypeName(column.getTypeCode()), value, oper.name(),
                ConnectorUtils.coalesce(column.getPath(), ""), ConnectorUtils.coalesce(column.getProperty("other:depth"), ""), ParameterKind.PLAIN);
    }

    public void addParameter(ColumnInfo column, String name, String type, String value, String operator, String path, String depth, ParameterKind kind) {
        items.add(new Parameter(column, name, type, value, operator, path, depth, kind));
    }

    /** The name the API filters the column by: its other:filterName, else its name in lower case. */
    protected String getColumnName(String columnRef, FilterOperator oper) {
        ColumnInfo column = table.getColumn(columnRef);
        // Null when the reference names no column of the table.
        return column == null ? null : ConnectorUtils.coalesce(column.getProperty("other:filterName"), ConnectorUtils.normalize(column.getName()));
    }

    public void setSortOrder(NodeList<OrderByItem> sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setColumns(List columns) {
        this.columns = columns;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<SelectItem> getDiscardedTerms() {
        return discardedTerms;
    }

    public List<String> getPathFilters() {
        return pathFilters;
    }

    @Override
    public List getItems() {
        // Returns the live list, not a copy, so terms added later show up in it.
        return items;
    }
}
