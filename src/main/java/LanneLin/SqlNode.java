package LanneLin;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A node of a parsed SQL statement. toString() gives the node as SQL text: keywords in upper
 * case, identifiers as written, quoted with brackets where they are not plain names.
 */
public abstract class SqlNode {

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
        StringBuilder sb = new StringBuilder();
        for (Object item : items)
            sb.append(sb.length() == 0 ? "" : ", ").append(item);
        return sb.toString();
    }
}
