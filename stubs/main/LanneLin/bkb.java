package LanneLin;

import java.util.List;

/**
 * Stand-in for the host SQL engine's SQL text writer: c() gives the writer, b(where) a WHERE
 * expression as SQL text and f(orderBy) the ORDER BY items, comma-separated ("" for none).
 */
public class bkb {
    private static final bkb WRITER = new bkb();

    public static bkb c() {
        return WRITER;
    }

    public String b(SqlNode where) {
        return where == null ? "" : where.toString();
    }

    public String f(List<OrderByItem> orderBy) {
        return SqlNode.join(orderBy);
    }
}
