package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class CoreTest {
    @Test
    void formatFillsPlainAndQuotedPlaceholders() {
        assertEquals("Column Id is required", ConnectorUtils.format("Column {0} is required", "Id"));
        assertEquals("set 'a' to b", ConnectorUtils.format("set '{0}' to {1}", "a", "b"));
    }

    @Test
    void splitKeepsEmptyPartsAndTokenizeDropsThem() {
        assertArrayEquals(new String[]{"a", "", "b"}, ConnectorUtils.split("a,,b", ","));
        assertEquals(0, ConnectorUtils.split(null, ",").length);
        assertArrayEquals(new String[]{"json", "a", "b"}, ConnectorUtils.tokenize("/json/ a /b", "/"));
        assertNull(ConnectorUtils.tokenize(null, ","));
        assertEquals("m/a", ConnectorUtils.join("/", new String[]{"m", "a", "y"}, 0, 2));
    }

    @Test
    void conversionsFallBackOnEmptyAndRejectBadNumbers() throws ApiException {
        assertEquals("x", ConnectorUtils.coalesce("", "x"));
        assertTrue(ConnectorUtils.toBoolean(null, true));
        assertFalse(ConnectorUtils.toBoolean(" yes ", true));
        assertEquals(5, ConnectorUtils.toInt("", 5));
        ApiException e = assertThrows(ApiException.class, () -> ConnectorUtils.toInt("abc", 5));
        assertEquals("500", e.getCode());
    }

    @Test
    void containsAndReplaceIgnoreCase() {
        assertTrue(ConnectorUtils.contains(new String[]{"Orders"}, "orders", true));
        assertFalse(ConnectorUtils.contains(new String[]{"Orders"}, "orders", false));
        assertTrue(ConnectorUtils.contains("a [UNAUTHORIZED] b", "[unauthorized]", true));
        assertEquals("Orders", ConnectorUtils.replace("Orders#Temp", "#temp", ""));
        assertEquals("productimages", ConnectorUtils.normalize("ProductImages"));
    }

    @Test
    void errorFactoryGivesCodeAndFilledMessage() {
        ApiException e = ErrorFactory.create("X", "{0} cannot be null or empty.", "id");
        assertEquals("X", e.getCode());
        assertEquals("id cannot be null or empty.", e.getMessage());
        assertEquals("404", ErrorFactory.create(404, "m").getCode());
    }

    @Test
    void componentRuntimeExceptionKeepsTheWrappedCode() {
        ComponentRuntimeException e = new ComponentRuntimeException(new ComponentException(2001, "p"));
        assertEquals(2001, e.getCode());
        assertEquals("p", e.getMessage());
    }

    @Test
    void textBufferTrimsStripsQuotesAndEqualsText() {
        TextBuffer b = new TextBuffer();
        b.setText(" \"x\" ");
        b.trim();
        b.stripQuotes('"');
        assertEquals("x", b.getText());
        assertTrue(b.equals("x"));
        b.setText("a:b[3]");
        b.keepRange(4, 5);
        assertEquals(3, b.toInt());
        b.setText("abc");
        b.dropFirst(1);
        assertTrue(b.matches("BC"));
        assertFalse(b.textEquals("BC"));
    }

    @Test
    void byteAccumulatorAppendsAndCopiesRanges() {
        ByteAccumulator a = new ByteAccumulator();
        a.append("ab".getBytes());
        a.append("cd".getBytes(), 0, 1);
        a.append((byte) 'z');
        assertEquals(4, a.length());
        assertEquals("abcz", a.getText());
        assertArrayEquals("bc".getBytes(), a.copyRange(1, 3));
    }
}
