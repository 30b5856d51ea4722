package LanneLin;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lookups in the connection's metadata (procedures, their parameters, tables), values of a
 * statement's SET list and WHERE clause, and the JSON type of a SQL type.
 */
public class GraphQLHelper {

    private static final Pattern PROCEDURE = Pattern.compile("(?i)^\\s*(?:EXEC(?:UTE)?\\s+)?\\[?([\\w.]+)");

    private GraphQLHelper() {
    }

    /** The procedure named by name, or by the EXEC statement name is. */
    public static ProcedureInfo getProcedure(BaseConnection connection, String name) throws ApiException {
        Matcher m = PROCEDURE.matcher(ConnectorUtils.coalesce(name, ""));
        ProcedureInfo procedure = m.find() ? connection.getProcedures().get(m.group(1)) : null;
        if (procedure == null)
            throw new MetadataException("Unknown stored procedure: '" + name + "'.");
        return procedure;
    }

    public static ParameterList getParameters(BaseConnection connection, String name) throws ApiException {
        return getProcedure(connection, name).getParameters();
    }

    public static ParameterList getParameters(ExecutionContext context, String name) throws ApiException {
        return getParameters((BaseConnection) context.getObject("connection"), name);
    }

    public static TableInfo getTableInfo(BaseConnection connection, String name) throws ApiException {
        TableInfo table = connection.getTables().get(name);
        if (table == null)
            throw new MetadataException("Unknown table: '" + name + "'.");
        return table;
    }

    /** GraphQL pages follow one another by cursor, so a GraphQL connection reads them in turn. */
    public static boolean isSequential(BaseConnection connection) {
        return ConnectorUtils.equalsIgnoreCase("GraphQL", ShopifyApiHelper.getApiVersionPrefix(connection));
    }

    /** Numbers as INT, booleans as BOOLEAN, objects as RAW JSON; other types as fallback. */
    public static JsonValueType toJsonType(int sqlType, JsonValueType fallback) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.DECIMAL: case Types.NUMERIC: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
                return JsonValueType.INT;
            case Types.BIT: case Types.BOOLEAN:
                return JsonValueType.BOOLEAN;
            case Types.JAVA_OBJECT: case Types.OTHER:
                return JsonValueType.RAW;
            default:
                return fallback;
        }
    }

    /** The type named (a SQL or GraphQL type name such as "integer", "Int" or "Boolean"). */
    public static JsonValueType toJsonType(String typeName, JsonValueType fallback) {
        return toJsonType(DataTypes.getTypeCode(typeName), fallback);
    }

    /** The literal text assigned to the column in a SET or VALUES list, or null. */
    public static String getColumnValue(NodeList<SqlExpression> columns, String name) {
        for (SqlExpression column : columns) {
            if (ConnectorUtils.equalsIgnoreCase(column.getColumnName(), name) && column.getExpression() instanceof TypedValue)
                return ((TypedValue) column.getExpression()).getText();
        }
        return null;
    }

    /** The literal that an AND chain of criteria compares the column equal to, or null. */
    public static String getCriteriaValue(SqlNode criteria, String name) {
        if (criteria instanceof BinaryExpression && ((BinaryExpression) criteria).getOperator() == LogicalOperator.And) {
            String value = getCriteriaValue(((BinaryExpression) criteria).getLeft(), name);
            return value != null ? value : getCriteriaValue(((BinaryExpression) criteria).getRight(), name);
        }
        if (criteria instanceof Comparison && ((Comparison) criteria).getOperator() == FilterOperator.EQUAL
                && ((Comparison) criteria).getLeft() instanceof ColumnReference && ((Comparison) criteria).getRight() instanceof TypedValue
                && ConnectorUtils.equalsIgnoreCase(((ColumnReference) ((Comparison) criteria).getLeft()).getColumnName(), name))
            return ((TypedValue) ((Comparison) criteria).getRight()).getText();
        return null;
    }

    public static String getSqlText(ParsedQuery query) {
        return query.getText();
    }

    public static ColumnInfo findColumn(String name, TableSchema columns) {
        return columns.getColumn(name);
    }
}
