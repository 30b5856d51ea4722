package LanneLin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host program's query engine behind QueryRunner (install it with
 * QueryRunner.setEngine). It keeps the table metadata of its schemas, by API family ("REST",
 * "GraphQL"; set by its caller, as the host hands TableInfo in), puts it in the tables of the
 * connection it is given, where the connector reads it, and runs each statement back through the
 * connector's own operations on that connection: a SELECT through ShopifyTableSource (REST
 * schema) or BulkPageLoader (GraphQL schema), every page, then the ORDER BY and TOP that the
 * connector leaves to it; an INSERT through NotFoundTolerantOperation. It does nothing else a
 * query engine does (no joins, no WHERE of its own).
 */
public class QueryEngine implements QueryRunner.Engine {

    private final Map<String, Map<String, TableInfo>> schemas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Adds a table to the schema of the API family ("REST" or "GraphQL"). */
    public void define(String family, TableInfo table) {
        schemas.computeIfAbsent(family, k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)).put(table.getName(), table);
    }

    @Override
    public DataRecord[] execute(ParsedQuery query, BaseConnection connection) throws ApiException {
        String family = ShopifyApiHelper.getApiVersionPrefix(connection);
        connection.getTables().putAll(schemas.getOrDefault(family, Map.of()));
        SelectQuery select = query.getStatement().getSelect();
        if (select == null)
            return run(new NotFoundTolerantOperation(), query, connection, null, null);
        // The connector reads every row, with the columns it is sorted by; the sort and TOP follow here.
        List<OrderByItem> order = new ArrayList<>(select.getOrderBy());
        int top = select.getLimit();
        if (!order.isEmpty()) {
            for (OrderByItem item : order)
                if (select.getColumns().stream().noneMatch(c -> item.getColumnName().equalsIgnoreCase(c.getName()) || c.toString().equals("*")))
                    select.getColumns().add(new SqlExpression((ValueExpression) new ColumnReference(item.getColumnName()), null));
            select.getOrderBy().clear();
            select.limit = -1;
        }
        boolean graphQl = ConnectorUtils.equalsIgnoreCase("GraphQL", family);
        PageProvider pages = new PageProvider();
        List<DataRecord> rows = new ArrayList<>();
        String page = null;
        do {
            rows.addAll(List.of(run(graphQl ? new BulkPageLoader() : new ShopifyTableSource(), query, connection, page, pages)));
            page = pages.takePage();
        } while (!ConnectorUtils.isEmpty(page));
        for (int i = order.size() - 1; i >= 0; i--) {
            String column = order.get(i).getColumnName();
            Comparator<DataRecord> byColumn = Comparator.comparing(r -> r.get(column), Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            rows.sort(order.get(i).getDirection() == SortDirection.Desc ? byColumn.reversed() : byColumn);
        }
        return (top > -1 && top < rows.size() ? rows.subList(0, top) : rows).toArray(new DataRecord[0]);
    }

    private static DataRecord[] run(Operation operation, ParsedQuery query, BaseConnection connection, String page, PageProvider pages) throws ApiException {
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", connection);
        cx.setAttribute("query", query);
        cx.setAttribute("pageprovider", pages);
        cx.getParameters().set("rows@next", page);
        // the place of the table's rows in a REST reply, an input of the host's table script
        cx.getParameters().set("repeatelementxpath", connection.getTables().get(query.getStatement().getSourceTable().getName()).getAttribute("other:repeatElementXPath"));
        operation.execute(cx);
        return cx.getRows().toArray(new DataRecord[0]);
    }
}
