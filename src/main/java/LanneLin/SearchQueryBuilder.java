package LanneLin;

import java.sql.Types;
import java.util.List;

/**
 * Turns filter expressions into a "query" parameter string. Terms that cannot be expressed are
 * added to discardedTerms.
 */
public class SearchQueryBuilder extends FilterBuilder
{

    private final TableInfo tableInfo;
    private final boolean pathFilterMode;
    private final boolean rootLevel;

    /**
     * Creates a new Search Query Builder
     * @param tableInfo the table queried
     * @param tableSchema columns of the table the filters refer to
     * @throws ApiException
     */
    public SearchQueryBuilder(TableInfo tableInfo, TableSchema tableSchema) throws ApiException
    {
        // Resources in plusOnlyResources build at root level, which uses the base filter handling
        // instead of search expressions.
        this(tableInfo, tableSchema, false, // No path filter mode in root term
            ConnectorUtils.contains(
                ShopifyBulkConfig.plusOnlyResources,
                tableInfo.getResourceName(),
                true
            ));
    }

    private SearchQueryBuilder(TableInfo tableInfo, TableSchema tableSchema, boolean pathFilterMode, boolean rootLevel) throws ApiException
    {
        super(tableSchema);
        this.tableInfo = tableInfo;
        this.pathFilterMode = pathFilterMode;
        this.rootLevel = rootLevel;
    }

    @Override
    public void addCondition(SelectItem item, boolean defaultNot) throws ApiException
    {
        if (rootLevel) {

            super.addCondition(item, defaultNot);
        }	else {

            // We are in search mode
            String expression = buildExpression(item, defaultNot);

            // When path filters were found and no OR was seen, the item is processed again by a
            // sub-builder in path filter mode. That sub-builder keeps only path-filter terms.
            if (pathFilters.size() > 0 && !operators.contains(LogicalOperator.Or)) {

                SearchQueryBuilder subBuilder = new SearchQueryBuilder(tableInfo, table, true, true);
                subBuilder.setSortOrder(sortOrder);
                subBuilder.setColumns(columns);
                subBuilder.setLimit(limit);
                subBuilder.addCondition(item, defaultNot);
                // The sub-builder's discarded terms replace this list rather than being merged
                // into it.
                discardedTerms = subBuilder.getDiscardedTerms();
                ConnectorUtils.addAll(pathFilters, ConnectorUtils.copyOf(
                    subBuilder.getPathFilters()));

            } else {

                // An empty expression means nothing could be expressed, so the whole item is
                // discarded.
                if (!ConnectorUtils.isEmpty(expression))
                    addParameter(null,"query","String",expression,null,"",
                        ConnectorUtils.coalesce(tableInfo.getProperty("other:depth"), ""),ParameterKind.PLAIN);
                else
                    discardedTerms.add(item);

            }

        }
    }

    @Override
    protected void addFilterTerm(Comparison filterTerm, FilterOperand leftOperand , FilterOperand rightOperand, FilterOperator oper) throws ApiException
    {
        // In path filter mode only path filters are kept
        if (pathFilterMode && !ConnectorUtils.toBoolean(leftOperand.getColumn().getProperty("other:isPathFilter"), false)) {
            discardedTerms.add(filterTerm);
        } else {

            super.addFilterTerm(filterTerm, leftOperand , rightOperand, oper);

        }
    }

    private String buildExpression(SelectItem item, boolean defaultNot) throws ApiException
    {
        StringBuilder filter = new StringBuilder();

        if (item instanceof BinaryExpression) {

            BinaryExpression binary = ((BinaryExpression) item);

            filter.append("(");
            String left = buildExpression(binary.getLeft(), defaultNot);
            String right = buildExpression(binary.getRight(), defaultNot);
            LogicalOperator binaryOper = binary.getOperator();
            // Under NOT, AND and OR swap (De Morgan): NOT (a AND b) is (-a OR -b).
            if (defaultNot)
                binaryOper = binaryOper == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;

            // register the logical operator of this expression
            operators.add(binaryOper);

            if (binaryOper == LogicalOperator.And) {

                // An empty side is dropped from an AND. "a:1" with an empty side gives "(a:1)",
                // and both sides present give "(a:1 AND b:2)".
                if (ConnectorUtils.isEmpty(left) && ConnectorUtils.isEmpty(right))
                    return "";
                // only one side was filtered out
                else if (ConnectorUtils.isEmpty(left))
                    filter.append(right);
                else if (ConnectorUtils.isEmpty(right))
                    filter.append(left);
                else
                    filter.append(left).append(" AND ").append(right);

            }
            else if (binaryOper == LogicalOperator.Or) {

                // An OR with an empty side is dropped entirely, because keeping only one side
                // would narrow the result.
                if (ConnectorUtils.isEmpty(left) || ConnectorUtils.isEmpty(right))
                    return "";
                else
                    filter.append(left).append(" OR ").append(right);

            } else
                return "";

            filter.append(")");

        } else if (item instanceof NotExpression) {

            // NOT adds no text of its own. It flips defaultNot for its operand, so each term under
            // it gets a "-" prefix, or loses it under a second NOT.
            String expression = buildExpression(((NotExpression) item).getOperand(), !defaultNot);

            if (!ConnectorUtils.isEmpty(expression))
                filter.append(expression);

        } else if (item instanceof Comparison) {

            StringBuilder term = buildTerm(((Comparison) item), defaultNot);

            if (term.length() > 0)
                filter.append(term);
        }

        return filter.toString();

    }

    private static String shopifyDate(String value) throws ApiException
    {
        return shopifyDate(value, false);
    }

    private static String shopifyDate(String value, boolean isCompanies) throws ApiException
    {
        DateTimeValue requestedDate = DateTimeValue.parse(value, false, true);

        // Companies: shift the date by one day
        if (isCompanies) {
            // Used with the '<=' to '<' change in buildTerm: "updated_at<=D" is sent as
            // "updated_at<" D plus one day.
            requestedDate.addDays(1);
        }

        return requestedDate.format("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    private StringBuilder buildTerm(Comparison term, boolean defaultNot) throws ApiException
    {
        // Filter terms need a special handling
        if (term instanceof PathFilterTerm) {

            // Path filter terms never produce text. The referenced column is recorded only when
            // flagged as a path filter, and the term is always discarded.
            if (((PathFilterTerm) term).getOperand() instanceof ObjectReference) {

                String objectName = ((ObjectReference) ((PathFilterTerm) term).getOperand()).getName();
                if (ConnectorUtils.toBoolean(table.getColumn(objectName).getProperty("other:isPathFilter"), false))
                    pathFilters.add(objectName);
            }

            discardedTerms.add(term);

            return new StringBuilder();
        }

        StringBuilder filter = new StringBuilder();

        FilterOperator oper = term.getOperator();
        String operator = operatorSymbol(oper);

        FilterOperand leftPar = new FilterOperand();
        FilterOperand rightPar = new FilterOperand();
        boolean isFilter = FilterTermParser.splitOperands(term, leftPar, rightPar, table, oper, null);

        boolean isPathFilter = leftPar.getColumn() != null && ConnectorUtils.toBoolean(leftPar.getColumn().getProperty("other:isPathFilter"), false);// default: false

        String objectName = getColumnName(leftPar.columnRef, oper);

        // Path filters and terms without operator or column go to the discarded list
        isFilter = isFilter && operator != null && !isPathFilter && !ConnectorUtils.isEmpty(objectName);

        boolean isCompanies = false;

        // Companies: a '<=' filter on updated_at / created_at is sent as '<'
        if (ConnectorUtils.equalsIgnoreCase(tableInfo.getResourceName(), "Companies")) {

            if (ConnectorUtils.contains(new String[] {"updated_at", "created_at"}, objectName)
                && oper == FilterOperator.SMALLER_EQUAL) {

                // Replace the '<=' filter with '<'
                operator = operatorSymbol(FilterOperator.SMALLER);
                isCompanies = true;
            }
        }

        // The path is recorded even though the term itself is discarded below.
        if (isPathFilter)
            pathFilters.add(leftPar.getColumn().getPath()); // Add path of filter to pathFilters

        if (!isFilter) {

            discardedTerms.add(term);

        } else {

            String valueStr = buildValues(rightPar, leftPar.getColumn(), isCompanies);

            // NOT context, NOT_EQUAL and IS_NOT add a "-" prefix, and two of them cancel.
            // NOT_EQUAL on status x gives "-status:x", and under NOT "status:x".
            if ((defaultNot) != ((oper == FilterOperator.NOT_EQUAL) || (oper == FilterOperator.IS_NOT)))
                filter.append("-");

            filter.append(objectName).append(operator);

            if ((oper != FilterOperator.IS) && (oper != FilterOperator.IS_NOT))
                filter.append(valueStr);
        }

        return filter;

    }

    private static boolean isQuotedType(ColumnInfo val)
    {
        // VARCHAR, TIMESTAMP and DATE values are wrapped in single quotes.
        return (val.getTypeCode() == Types.VARCHAR)
            || (val.getTypeCode() == Types.TIMESTAMP)
            || (val.getTypeCode() == Types.DATE);
    }

    private String stripGid(String rawStr)
    {
        String str = ConnectorUtils.trim(rawStr);
        if (ConnectorUtils.startsWith(str, "gid://shopify/", true)) {

            str = str.substring("gid://shopify/".length());
            int idx = str.indexOf("/") + 1;

            if (idx != 0)
                return str.substring(idx);
        }
        return rawStr;
    }

    private String buildValues(FilterOperand rightPar, ColumnInfo forced, boolean isCompanies) throws ApiException
    {
        StringBuilder valueStr = new StringBuilder();

        List valuesList = rightPar.getValues();

        boolean quotedVal = SearchQueryBuilder.isQuotedType(forced);
        boolean isDate = isDateType(forced);

        // A single value is emitted as is. A list becomes "('a','b')" for quoted types.
        if (valuesList == null) {

            // scalar value
            String simple = isDate ? SearchQueryBuilder.shopifyDate(rightPar.getValue(), isCompanies) : stripGid(rightPar.getValue());

            valueStr
                .append(quotedVal? "'" : "")
                .append(simple)
                .append(quotedVal? "'" : "");

        } else {

            // tuple value
            valueStr.append("(");

            for (int i=0; i<valuesList.size();i++) {

                String v = isDate ? SearchQueryBuilder.shopifyDate((String) valuesList.get(i)) : stripGid((String) valuesList.get(i));

                if (i!=0)
                    valueStr.append(",");

                valueStr
                    .append(quotedVal? "'" : "")
                    .append(v)
                    .append(quotedVal? "'" : "");
            }

            valueStr.append(")");
        }

        return valueStr.toString();

    }

    private static boolean isDateType(ColumnInfo val)
    {
        // DATE and TIMESTAMP values are formatted with shopifyDate.
        return (val.getTypeCode() == Types.DATE) || (val.getTypeCode() == Types.TIMESTAMP);
    }

    private static String operatorSymbol(FilterOperator operator)
    {

        // EQUAL, NOT_EQUAL and IN share ":", and negation comes only from the "-" prefix. Operators
        // not listed return null, which discards the term.
        if ((operator == FilterOperator.EQUAL) || (operator == FilterOperator.NOT_EQUAL) || (operator == FilterOperator.IN))
            return ":";

        else if (operator == FilterOperator.SMALLER_EQUAL)
            return ":<=";

        else if (operator == FilterOperator.SMALLER)
            return ":<";

        else if (operator == FilterOperator.BIGGER_EQUAL)
            return ":>=";

        else if (operator == FilterOperator.BIGGER)
            return ":>";

        return null;
    }

}
