package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

class ShopReadTest {

    private static ExecutionContext contextOf(BaseConnection connection) {
        ExecutionContext cx = new ExecutionContext();
        cx.setAttribute("connection", connection);
        return cx;
    }

    @Test
    void throttledIteratorsWaitForAPermitOfTheirUserConnection() throws Exception {
        GraphQLConnection conn = new GraphQLConnection("Main");
        conn.put("_userconnection", "u1");
        conn.put("MaxThreads", "1");
        QueryContext query = new QueryContext(contextOf(conn));
        PageProvider provider = new PageProvider();
        provider.addPage("page2");
        ThrottledPageIterator a = new ThrottledPageIterator(provider, query, "page1", null, conn, null);
        a.open();
        assertEquals(List.of("1"), ThrottledPageIterator.getIteratorIds(conn));

        ThrottledPageIterator b = new ThrottledPageIterator(new PageProvider(), query, "other", null, conn, null);
        Thread waiting = new Thread(() -> assertDoesNotThrow(b::open));
        waiting.start();
        waiting.join(300);
        assertTrue(waiting.isAlive());
        List<PageResult> pages = a.readPages();
        assertEquals(List.of("page1", "page2"), pages.stream().map(PageResult::getPage).toList());
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        assertEquals(List.of("2"), ThrottledPageIterator.getIteratorIds(conn));
        assertEquals(1, b.readPages().size());

        ApiException e = assertThrows(ApiException.class, () -> ThrottledPageIterator.getIteratorIds(new GraphQLConnection("x")));
        assertEquals("Unknown connection: _userconnection is not defined", e.getMessage());
    }

    @Test
    void pageLimitPolicyCapsColumnSizes() {
        PageLimitPolicy limits = new PageLimitPolicy(null);
        assertEquals(11, limits.getDisplaySize(4, -1, false));
        assertEquals(2000, limits.getDisplaySize(12, -1, false));
        limits.maxStringLength = 1024;
        assertEquals(1024, limits.getDisplaySize(12, 4000, true));
        assertEquals(4000, limits.getDisplaySize(12, 4000, false));
        limits.numericPrecision = 50;
        assertEquals(40, limits.getDisplaySize(2, -1, false));
        assertEquals(2000, limits.getPrecision(12));
        assertEquals(3, limits.getScale(93));
    }

    @Test
    void tableFileWriterRewritesOnlyIndexesOfModifiedColumns() {
        Storage storage = new Storage();
        ColumnFile c0 = new ColumnFile("c0");
        storage.columns.put("t", List.of(c0, new ColumnFile("c1")));
        storage.indexes.put("t", List.of(new IndexInfo("ix0", List.of(0)), new IndexInfo("ix1", List.of(1, 0))));
        TableFileWriter writer = new TableFileWriter();
        writer.open(storage, "t");
        RowRecord row = new RowRecord(2);
        row.setBytes(1, "ab".getBytes(), 1, 1);
        writer.write(row, "t", storage);
        assertEquals(List.of("t/ix1"), List.copyOf(storage.files.keySet()));
        assertEquals(List.of("b|"), storage.files.get("t/ix1"));

        writer.closeColumn(row, 1);
        assertEquals(-1, row.states[1]);
        assertEquals(0, row.values[1].length);
        c0.data = new byte[]{1};
        ComponentException e = assertThrows(ComponentException.class, () -> writer.closeColumn(row, 0));
        assertEquals("The file is not empty:c0", e.getMessage());
    }

    @Test
    void optionBagKeepsItsMapAndNamesNullEmpty() {
        HashMap<String, String> options = new HashMap<>();
        OptionBag bag = new OptionBag(null, options);
        assertEquals("", bag.getName());
        assertFalse(bag.isEnabled());
        assertSame(options, bag.getOptions());
    }
}
