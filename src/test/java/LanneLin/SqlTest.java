package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class SqlTest {
    private static String roundTrip(String sql) throws ApiException {
        return SqlParser.parse(sql).getStatement().toString();
    }

    @Test
    void selectPrintsBackAsRead() throws ApiException {
        String sql = "SELECT o.Id, COUNT(*) AS n, UPPER(c.Name) FROM Sales.Orders o INNER JOIN Customers c ON o.CustomerId = c.Id"
                + " LEFT JOIN (SELECT Id FROM Refunds) r ON r.Id = o.Id, Shops"
                + " WHERE o.Total > 1 AND (o.Status = 'it''s' OR o.Status IS NULL) AND o.Kind IN (1, 2)"
                + " GROUP BY o.Id, c.Name ORDER BY n DESC NULLS LAST, o.Id LIMIT 10";
        ParsedQuery q = SqlParser.parse(sql);
        assertEquals(sql, q.getStatement().toString());
        SelectQuery select = q.getStatement().getSelect();
        assertEquals(10, select.getLimit());
        assertEquals(3, select.getJoins().size());
        assertEquals("Sales", select.getFrom().getOwner());
        assertEquals("o", ((ColumnReference) ((Comparison) select.getJoins().get(0).getPredicate()).getLeft()).getTable().getAlias());
        assertEquals(QueryKind.SELECT, q.getKind());
        // ASC is dropped, != becomes <>, and only needed parentheses stay.
        assertEquals("SELECT a - (b - c), a - b FROM t WHERE (a = 1 OR b <> 2) AND c = 3 ORDER BY a",
                roundTrip("SELECT a - (b - c), (a - b) FROM t WHERE (a = 1 OR b != 2) AND (c = 3) ORDER BY a ASC"));
    }

    @Test
    void insertUpdateDeleteKeepTheirParameters() throws ApiException {
        for (String sql : List.of("INSERT INTO Orders (Id, Note) VALUES (?, @note)",
                "UPDATE Orders SET Note = :note, Total = 2 WHERE Id = @id", "DELETE FROM Shop.dbo.Orders WHERE Id = ?"))
            assertEquals(sql, roundTrip(sql));
        ParsedQuery update = SqlParser.parse("UPDATE Orders SET Note = @note WHERE Id = 5");
        assertEquals(CrudOperation.UPDATE, update.getType());
        assertEquals("Note", update.getStatement().getAssignments().get(0).getColumn());
        assertEquals("5", ((TypedValue) ((Comparison) update.getStatement().getWhere()).getRightOperand()).getText());
        assertEquals(CrudOperation.DELETE, SqlParser.parse("DELETE FROM Orders").getType());
    }

    @Test
    void getDeletedIsASelectOfItsTable() throws ApiException {
        ParsedQuery q = SqlParser.parse("GETDELETED FROM Orders WHERE Id = 1");
        assertEquals(CrudOperation.GETDELETED, q.getType());
        assertEquals("Orders", q.getTable().getName());
        assertEquals("GETDELETED FROM Orders WHERE Id = 1", q.getStatement().toString());
    }

    @Test
    void describeAndUseNameTheirSchema() throws ApiException {
        ParsedQuery describe = SqlParser.parse("DESCRIBE MyShop.dbo.Orders");
        assertEquals(QueryKind.DESCRIBE, describe.getKind());
        assertEquals("MyShop", describe.getTable().getCatalog());
        assertEquals("dbo", describe.getTable().getOwner());
        assertEquals("Sales", ((SchemaStatement) SqlParser.parse("USE Sales").getStatement()).getSchemaName());
    }

    @Test
    void badOrUnsupportedSqlGivesTheConnectorError() {
        ApiException syntax = assertThrows(ApiException.class, () -> SqlParser.parse("SELEC Id FROM Orders"));
        assertEquals("ParseException", syntax.getCode());
        assertTrue(syntax.getMessage().startsWith("Syntax error"));
        assertThrows(ApiException.class, () -> SqlParser.parse("SELECT DISTINCT Id FROM Orders"));
    }

    @Test
    void iteratorCursorKeepsTheLastValueAtTheEnd() {
        IteratorCursor cursor = new IteratorCursor(List.of("a", "b").iterator());
        assertNull(cursor.getCurrent());
        assertTrue(cursor.moveNext());
        assertEquals("a", cursor.getCurrent());
        assertTrue(cursor.moveNext());
        assertFalse(cursor.moveNext());
        assertEquals("b", cursor.getCurrent());
    }
}
