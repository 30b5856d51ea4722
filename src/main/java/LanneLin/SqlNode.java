package LanneLin;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A node of a parsed SQL statement. toString() gives the node as SQL text: keywords in upper
 * case, identifiers as written, quoted with brackets where they are not plain names.
 */
public abstract class SqlNode implements Cloneable {

    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final List<String> RESERVED = List.of("ALL", "AND", "AS", "ASC", "BETWEEN", "BY",
            "CASE", "CROSS", "DELETE", "DESC", "DISTINCT", "EXISTS", "FROM", "FULL", "GROUP", "HAVING",
            "IN", "INNER", "INSERT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NATURAL", "NOT",
            "NULL", "ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET", "TABLE", "UNION", "UPDATE",
            "USING", "VALUES", "WHERE");

    static String quote(String name) {
        if (PLAIN_NAME.matcher(name).matches() && !RESERVED.contains(name.toUpperCase()))
            return name;
        return "[" + name.replace("]", "]]") + "]";
    }

    static String join(List<?> items) {
        return ConnectorUtils.join(", ", items);
    }

    /** The nested parts: an expression's operands, a query's tables, a table's query or join parts. */
    public List<SqlNode> getChildren() {
        return List.of();
    }

    /** Puts replacement where child stands among the nested parts. */
    public void replaceChild(SqlNode child, SqlNode replacement) {
    }

    /** A deep copy of an expression. */
    public SqlNode copy() {
        SqlNode copy;
        try {
            copy = (SqlNode) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        for (SqlNode child : getChildren())
            copy.replaceChild(child, child.copy());
        return copy;
    }

    /** Hands visitor each nested query and each FunctionCall or BinaryExpression operand. */
    public void accept(SqlVisitor<?> visitor) {
        for (SqlNode child : getChildren()) {
            if (child instanceof TableName)
                child.accept(visitor);
            else if (child instanceof QueryExpression || child instanceof FunctionCall || child instanceof BinaryExpression)
                visitor.run(child, null);
        }
    }
}
