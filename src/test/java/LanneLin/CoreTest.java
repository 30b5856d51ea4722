/*
 * Checks the connector's shared helpers one behaviour per test: formatting, splitting and
 * conversions in ConnectorUtils, error construction, the TextBuffer and ByteAccumulator buffers,
 * ExecutionContext inputs and committed rows, connection settings and multi-valued DataRecord
 * fields. Each test builds its own objects, so no state is shared and the tests can run in any
 * order.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class CoreTest {
    @Test
    void formatFillsPlainAndQuotedPlaceholders() {
        assertEquals("Column Id is required", ConnectorUtils.format("Column {0} is required", "Id"));
        // A placeholder inside single quotes is still filled, and the quotes stay in the result.
        assertEquals("set 'a' to b", ConnectorUtils.format("set '{0}' to {1}", "a", "b"));
        // Substitution is a single pass: {0} becomes the literal text {1}, which is not then
        // replaced by the second argument, so the result keeps {1}.
        assertEquals("{1} / x", ConnectorUtils.format("{0} / {1}", "{1}", "x"));
    }

    @Test
    void splitKeepsEmptyPartsAndTokenizeDropsThem() {
        // split keeps the empty piece between adjacent commas, giving three parts, and a null
        // input yields an empty array rather than null.
        assertArrayEquals(new String[]{"a", "", "b"}, ConnectorUtils.split("a,,b", ","));
        assertEquals(0, ConnectorUtils.split(null, ",").length);
        // tokenize trims each piece and drops empty ones: the leading slash and the spaces around
        // a leave json, a, b; unlike split, it returns null for null input.
        assertArrayEquals(new String[]{"json", "a", "b"}, ConnectorUtils.tokenize("/json/ a /b", "/"));
        assertNull(ConnectorUtils.tokenize(null, ","));
        // join takes a start index and an exclusive end, so 0 to 2 joins only m and a and leaves y
        // out.
        assertEquals("m/a", ConnectorUtils.join("/", new String[]{"m", "a", "y"}, 0, 2));
    }

    @Test
    void conversionsFallBackOnEmptyAndRejectBadNumbers() throws ApiException {
        assertEquals("x", ConnectorUtils.coalesce("", "x"));
        assertTrue(ConnectorUtils.toBoolean(null, true));
        // The default covers only null; a non-empty value that is not read as true, such as " yes
        // ", gives false even with a true default.
        assertFalse(ConnectorUtils.toBoolean(" yes ", true));
        // An empty string falls back to 5, but unparseable text is an error rather than a
        // fallback, raised as an ApiException with code 500.
        assertEquals(5, ConnectorUtils.toInt("", 5));
        ApiException e = assertThrows(ApiException.class, () -> ConnectorUtils.toInt("abc", 5));
        assertEquals("500", e.getCode());
    }

    @Test
    void containsAndReplaceIgnoreCase() {
        // The boolean selects case-insensitive matching; the string overload tests for a
        // substring, found here inside the message.
        assertTrue(ConnectorUtils.contains(new String[]{"Orders"}, "orders", true));
        assertFalse(ConnectorUtils.contains(new String[]{"Orders"}, "orders", false));
        assertTrue(ConnectorUtils.contains("a [UNAUTHORIZED] b", "[unauthorized]", true));
        // replace matches case-insensitively, so #temp removes #Temp.
        assertEquals("Orders", ConnectorUtils.replace("Orders#Temp", "#temp", ""));
        assertEquals("productimages", ConnectorUtils.normalize("ProductImages"));
    }

    @Test
    void errorFactoryGivesCodeAndFilledMessage() {
        // The code is kept as given and the remaining arguments fill the message the way format
        // does; an int code becomes its decimal string.
        ApiException e = ErrorFactory.create("X", "{0} cannot be null or empty.", "id");
        assertEquals("X", e.getCode());
        assertEquals("id cannot be null or empty.", e.getMessage());
        assertEquals("404", ErrorFactory.create(404, "m").getCode());
    }

    @Test
    void componentRuntimeExceptionKeepsTheWrappedCode() {
        // Wrapping carries the inner exception's code and message over unchanged.
        ComponentRuntimeException e = new ComponentRuntimeException(new ComponentException(2001, "p"));
        assertEquals(2001, e.getCode());
        assertEquals("p", e.getMessage());
    }

    @Test
    void textBufferTrimsStripsQuotesAndEqualsText() {
        TextBuffer buffer = new TextBuffer();
        buffer.setText(" \"x\" ");
        // Trimming first puts the quotes at both ends, so stripQuotes can remove them.
        buffer.trim();
        buffer.stripQuotes('"');
        assertEquals("x", buffer.getText());
        assertTrue(buffer.equals("x"));
        buffer.setText("a:b[3]");
        // keepRange keeps indices 4 up to 5 of a:b[3], leaving the single digit 3 for toInt.
        buffer.keepRange(4, 5);
        assertEquals(3, buffer.toInt());
        buffer.setText("abc");
        buffer.dropFirst(1);
        // After dropping one character the text is bc; matches ignores case, textEquals does not.
        assertTrue(buffer.matches("BC"));
        assertFalse(buffer.textEquals("BC"));
    }

    @Test
    void byteAccumulatorAppendsAndCopiesRanges() {
        ByteAccumulator accumulator = new ByteAccumulator();
        accumulator.append("ab".getBytes());
        // The offset and length pick only c from cd, so the total is ab + c + z, four bytes.
        accumulator.append("cd".getBytes(), 0, 1);
        accumulator.append((byte) 'z');
        assertEquals(4, accumulator.length());
        assertEquals("abcz", accumulator.getText());
        // copyRange has an exclusive end: indices 1 and 2 give bc.
        assertArrayEquals("bc".getBytes(), accumulator.copyRange(1, 3));
    }

    @Test
    void contextGivesInputsAndObjectsAndCommitsCopiesOfTheOutputRow() {
        ExecutionContext context = new ExecutionContext();
        GraphQLConnection connection = new GraphQLConnection("Shop");
        context.getParameters().set("id", "42");
        context.setAttribute("connection", connection);
        // Parameter names are found regardless of case.
        assertEquals("42", context.getInput("ID"));
        assertSame(connection, context.getObject("connection"));

        context.setResult("Success", "OK");
        // commitRow stores a copy of the current output row, so the later setResult changes only
        // the working row and the committed row keeps OK.
        context.commitRow();
        context.setResult("Success", "later");
        assertEquals(1, context.getRows().size());
        assertArrayEquals(new String[]{"Success"}, context.getRows().get(0).getFieldNames());
        assertEquals("OK", context.getRows().get(0).get("Success"));
        assertEquals("integer", DataTypes.normalize("Int"));
    }

    @Test
    void connectionTypedGettersFallBackToTheirDefaults() {
        GraphQLConnection connection = new GraphQLConnection("Shop");
        connection.put("IncludeCustomFields", "");
        // The key matches regardless of case and an empty stored value counts as unset, so the
        // default true comes back.
        assertTrue(connection.getBoolean("includecustomfields", true));
    }

    @Test
    void dataRecordKeepsSeveralValuesPerNameAndCopiesWithoutOverwriting() {
        DataRecord from = new DataRecord();
        from.set("tag", "a");
        // A #n suffix addresses the n-th value of a name, counted from 1, so Tag#2 adds a second
        // value to tag instead of a new field.
        from.set("Tag#2", "b");
        assertEquals(2, from.getValueCount("TAG"));
        assertEquals("a", from.get("tag#1"));
        // getValue takes a 0-based index, so index 1 is the same value as tag#2; tag#3 lies past
        // the two values and gives null.
        assertEquals("b", from.getValue("tag", 1));
        assertNull(from.get("tag#3"));

        DataRecord to = new DataRecord();
        to.set("tag", "kept");
        // With overwrite false an existing name in the target is left alone, so tag keeps its
        // single value kept.
        ConnectorUtils.copyValues(from, to, false);
        assertEquals(1, to.getValueCount("tag"));
        assertEquals("kept", to.get("tag"));
        // With overwrite true the source values are written, placing b at tag#2.
        ConnectorUtils.copyValues(from, to, true);
        assertEquals("b", to.get("tag#2"));
    }
}
