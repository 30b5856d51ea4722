/*
 * Exercises the connector's SQL layer with JUnit 5: statements are parsed by SqlParser, printed
 * back through toString, and inspected through their typed tree. Rewrite rules are built from a
 * parsed statement plus a shared error list, run against that same statement, and judged by the
 * statement's new text and by the error list staying empty. Further tests cover the expression
 * calculator, date conversion and date functions, privilege masks, settings and result maps,
 * result sets, loaders, and query flags that pick an execution mode from connection properties.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.BiFunction;
import org.junit.jupiter.api.Test;

class SqlTest {
    /**
     * Parses and prints back in one step, so equality with the input means the printer reproduces
     * exactly what the parser read; a parse failure propagates as ApiException.
     */
    private static String roundTrip(String sql) throws ApiException {
        return SqlParser.parse(sql).getStatement().toString();
    }

    @Test
    void selectPrintsBackAsRead() throws ApiException {
        // One string mixes a schema-qualified table, an aliased inner join, a derived table in a
        // LEFT JOIN, a comma-listed table, a doubled quote inside a literal, IS NULL, IN and NULLS
        // LAST, so each construct must survive the round trip unchanged.
        String sql = "SELECT o.Id, COUNT(*) AS n, UPPER(c.Name) FROM Sales.Orders o INNER JOIN Customers c ON o.CustomerId = c.Id"
                + " LEFT JOIN (SELECT Id FROM Refunds) r ON r.Id = o.Id, Shops"
                + " WHERE o.Total > 1 AND (o.Status = 'it''s' OR o.Status IS NULL) AND o.Kind IN (1, 2)"
                + " GROUP BY o.Id, c.Name ORDER BY n DESC NULLS LAST, o.Id LIMIT 10";
        ParsedQuery q = SqlParser.parse(sql);
        assertEquals(sql, q.getStatement().toString());
        SelectQuery select = q.getStatement().getSelect();
        assertEquals(10, select.getLimit());
        // Three joins are expected: the INNER JOIN, the LEFT JOIN and the comma-listed Shops, so a
        // comma-listed table is stored as a join too.
        assertEquals(3, select.getJoins().size());
        assertEquals("Sales", select.getFrom().getOwner());
        // The left side of the first ON predicate, o.CustomerId, is a column reference whose table
        // carries the alias o, so aliases stay attached to column references.
        assertEquals("o", ((ColumnReference) ((Comparison) select.getJoins().get(0).getPredicate()).getLeft()).getTable().getAlias());
        assertEquals(QueryKind.SELECT, q.getKind());
        // ASC is dropped, != becomes <>, and only needed parentheses stay.
        assertEquals("SELECT a - (b - c), a - b FROM t WHERE (a = 1 OR b <> 2) AND c = 3 ORDER BY a",
                roundTrip("SELECT a - (b - c), (a - b) FROM t WHERE (a = 1 OR b != 2) AND (c = 3) ORDER BY a ASC"));
    }

    @Test
    void insertUpdateDeleteKeepTheirParameters() throws ApiException {
        // Positional ?, @-named and :-named parameters must all print back in their written form,
        // as must a three-part table name.
        for (String sql : List.of("INSERT INTO Orders (Id, Note) VALUES (?, @note)",
                "UPDATE Orders SET Note = :note, Total = 2 WHERE Id = @id", "DELETE FROM Shop.dbo.Orders WHERE Id = ?"))
            assertEquals(sql, roundTrip(sql));
        ParsedQuery update = SqlParser.parse("UPDATE Orders SET Note = @note WHERE Id = 5");
        assertEquals(CrudOperation.UPDATE, update.getType());
        assertEquals("Note", update.getStatement().getAssignments().get(0).getColumn());
        // The literal 5 keeps its source text, so the right operand's getText returns the string
        // 5.
        assertEquals("5", ((TypedValue) ((Comparison) update.getStatement().getWhere()).getRightOperand()).getText());
    }

    @Test
    void getDeletedIsASelectOfItsTable() throws ApiException {
        // GETDELETED gets its own CrudOperation yet exposes its table like a SELECT and prints
        // back unchanged.
        ParsedQuery q = SqlParser.parse("GETDELETED FROM Orders WHERE Id = 1");
        assertEquals(CrudOperation.GETDELETED, q.getType());
        assertEquals("Orders", q.getTable().getName());
        assertEquals("GETDELETED FROM Orders WHERE Id = 1", q.getStatement().toString());
    }

    @Test
    void describeAndUseNameTheirSchema() throws ApiException {
        // A three-part name splits as catalog, owner and table: MyShop is the catalog and dbo the
        // owner.
        ParsedQuery describe = SqlParser.parse("DESCRIBE MyShop.dbo.Orders");
        assertEquals(QueryKind.DESCRIBE, describe.getKind());
        assertEquals("MyShop", describe.getTable().getCatalog());
        assertEquals("dbo", describe.getTable().getOwner());
        // USE yields a SchemaStatement whose schema name is the bare identifier.
        assertEquals("Sales", ((SchemaStatement) SqlParser.parse("USE Sales").getStatement()).getSchemaName());
    }

    @Test
    void badOrUnsupportedSqlGivesTheConnectorError() {
        // A misspelled keyword is reported as ApiException with code ParseException and a message
        // starting with Syntax error.
        ApiException syntax = assertThrows(ApiException.class, () -> SqlParser.parse("SELEC Id FROM Orders"));
        assertEquals("ParseException", syntax.getCode());
        assertTrue(syntax.getMessage().startsWith("Syntax error"));
        // DISTINCT is not accepted by the parser and also fails with ApiException instead of being
        // ignored.
        assertThrows(ApiException.class, () -> SqlParser.parse("SELECT DISTINCT Id FROM Orders"));
    }

    @Test
    void iteratorCursorKeepsTheLastValueAtTheEnd() {
        // Before the first moveNext the current value is null; once the iterator is exhausted
        // moveNext returns false, but getCurrent still returns the last element b.
        IteratorCursor cursor = new IteratorCursor(List.of("a", "b").iterator());
        assertNull(cursor.getCurrent());
        assertTrue(cursor.moveNext());
        assertEquals("a", cursor.getCurrent());
        assertTrue(cursor.moveNext());
        assertFalse(cursor.moveNext());
        assertEquals("b", cursor.getCurrent());
    }

    /** Parses sql, runs the rule made for the statement and returns the statement's text; the rule must not fail. */
    private static String applyRule(String sql, BiFunction<SqlStatement, List<Exception>, SqlRule> rule) throws ApiException {
        // The rule is built from and run against the same statement object, so it edits the tree
        // in place and toString shows the rewrite.
        SqlStatement st = SqlParser.parse(sql).getStatement();
        List<Exception> errors = new ArrayList<>();
        rule.apply(st, errors).run(st);
        // Comparing with an empty list makes any recorded exception appear in the failure message.
        assertEquals(List.of(), errors);
        return st.toString();
    }

    @Test
    void joinChainOptimizerMovesWhereEqualitiesIntoInnerJoins() throws Exception {
        // Pairs of input SQL and text expected after optimization. In the first, a.x = b.y joins a
        // and b, c.z = a.w joins c, and the non-equality a.v > 1 stays in WHERE. In the second, an
        // existing INNER JOIN absorbs the equality with AND. In the third, a LEFT JOIN is left
        // alone, since moving a WHERE condition into an outer join's ON would change which rows
        // are kept.
        String[][] cases = {
            {"SELECT * FROM a, b, c WHERE a.x = b.y AND c.z = a.w AND a.v > 1",
                "SELECT * FROM a INNER JOIN b ON a.x = b.y INNER JOIN c ON c.z = a.w WHERE a.v > 1"},
            {"SELECT * FROM a INNER JOIN b ON a.k = b.k WHERE a.x = b.y", "SELECT * FROM a INNER JOIN b ON a.k = b.k AND a.x = b.y"},
            {"SELECT * FROM a LEFT JOIN b ON a.k = b.k WHERE a.x = b.y", "SELECT * FROM a LEFT JOIN b ON a.k = b.k WHERE a.x = b.y"},
            // A derived table keeps its query, and is optimized itself.
            {"SELECT * FROM (SELECT * FROM c, d WHERE c.i = d.i) x, b WHERE x.i = b.i",
                "SELECT * FROM (SELECT * FROM c INNER JOIN d ON c.i = d.i) x INNER JOIN b ON x.i = b.i"}};
        for (String[] c : cases) {
            SqlStatement st = SqlParser.parse(c[0]).getStatement();
            List<Exception> errors = new ArrayList<>();
            // The optimizer gets null as its statement argument and is driven directly through
            // visit, with the statement passed as both arguments.
            new JoinChainOptimizer(null, errors).visit((QueryExpression) st, st);
            assertEquals(c[1], st.toString());
            assertEquals(List.of(), errors);
        }
    }

    @Test
    void aliasesInOrderByAndGroupByAreReplacedByTheirExpressions() throws ApiException {
        // Both functions build OrderByAliasValidator and differ only in the RuleId, which picks
        // the clause to rewrite.
        BiFunction<SqlStatement, List<Exception>, SqlRule> orderBy = (st, e) -> new OrderByAliasValidator(st, e, RuleId.ReplaceByAliasInOrderBy);
        BiFunction<SqlStatement, List<Exception>, SqlRule> groupBy = (st, e) -> new OrderByAliasValidator(st, e, RuleId.ReplaceByAliasInGroupBy);
        // The alias s is replaced by its expression a + b, and DESC is kept.
        assertEquals("SELECT a + b AS s FROM t ORDER BY a + b DESC", applyRule("SELECT a + b AS s FROM t ORDER BY s DESC", orderBy));
        // When the alias sits inside a larger expression the replacement is parenthesized: s * 2
        // becomes (a + b) * 2, keeping the addition first.
        assertEquals("SELECT a + b AS s FROM t ORDER BY (a + b) * 2", applyRule("SELECT a + b AS s FROM t ORDER BY s * 2", orderBy));
        assertEquals("SELECT Region AS r, COUNT(*) AS n FROM Orders GROUP BY Region",
                applyRule("SELECT Region AS r, COUNT(*) AS n FROM Orders GROUP BY r", groupBy));
        // An alias inside an expression in GROUP BY is left as written, unlike ORDER BY, where s *
        // 2 was rewritten.
        assertEquals("SELECT Region AS r FROM Orders GROUP BY r + 1", applyRule("SELECT Region AS r FROM Orders GROUP BY r + 1", groupBy));
        // NOT f becomes NOT (a = 1), parenthesized as the operand of an operator.
        assertEquals("SELECT a = 1 AS f FROM t ORDER BY NOT (a = 1)", applyRule("SELECT a = 1 AS f FROM t ORDER BY NOT f", orderBy));
        // A nested query's aliases are replaced once.
        assertEquals("SELECT x AS y FROM (SELECT b AS a, a AS b FROM t ORDER BY b) q ORDER BY x",
                applyRule("SELECT x AS y FROM (SELECT b AS a, a AS b FROM t ORDER BY a) q ORDER BY y", orderBy));
    }

    @Test
    void orChainsOfOneColumnBecomeIn() throws ApiException {
        // Three equalities on Status joined by OR collapse into one IN list in their written
        // order, the surrounding parentheses go, and the unrelated AND term stays.
        assertEquals("SELECT * FROM Orders WHERE Status IN ('open', 'closed', 'paid') AND Id > 1",
                applyRule("SELECT * FROM Orders WHERE (Status = 'open' OR Status = 'closed' OR Status = 'paid') AND Id > 1",
                        OrToInClauseRule::new));
        // An OR over two different columns is not rewritten.
        assertEquals("SELECT * FROM t WHERE a = 1 OR b = 2", applyRule("SELECT * FROM t WHERE a = 1 OR b = 2", OrToInClauseRule::new));
    }

    @Test
    void aConstantGroupByIsDropped() throws ApiException {
        // GROUP BY on a string literal is removed entirely while HAVING stays.
        assertEquals("SELECT COUNT(*) FROM Orders HAVING COUNT(*) > 1",
                applyRule("SELECT COUNT(*) FROM Orders GROUP BY 'all' HAVING COUNT(*) > 1", EmptyGroupByValidator::new));
        assertEquals("SELECT Region FROM Orders GROUP BY Region", applyRule("SELECT Region FROM Orders GROUP BY Region", EmptyGroupByValidator::new));
        // GROUP BY 1 is kept, unlike GROUP BY 'all', and a column grouping is kept too.
        assertEquals("SELECT Region, COUNT(*) FROM Orders GROUP BY 1", applyRule("SELECT Region, COUNT(*) FROM Orders GROUP BY 1", EmptyGroupByValidator::new));
        SqlStatement st = SqlParser.parse("SELECT a FROM t GROUP BY a").getStatement();
        // isApplicable holds for a single GROUP BY item and not for two, so the rule considers
        // only one-item groupings.
        assertTrue(new EmptyGroupByValidator(st, new ArrayList<>()).isApplicable(st));
        st = SqlParser.parse("SELECT a FROM t GROUP BY a, b").getStatement();
        assertFalse(new EmptyGroupByValidator(st, new ArrayList<>()).isApplicable(st));
    }

    @Test
    void unnamedDerivedTablesAreNamedAfterTheirTable() throws ApiException {
        // The unnamed derived table reading Orders is given the alias Orders, which makes
        // Orders.CustomerId in the ON clause resolvable; the bare JOIN prints as INNER JOIN.
        assertEquals("SELECT Orders.Id, c.Name FROM (SELECT Id, CustomerId FROM Orders) Orders INNER JOIN Customers c ON Orders.CustomerId = c.Id",
                applyRule("SELECT Orders.Id, c.Name FROM (SELECT Id, CustomerId FROM Orders) JOIN Customers c ON Orders.CustomerId = c.Id",
                        NestedTableNameVisitor::new));
        // Here the derived table stays unnamed; unlike the first case, nothing outside refers to
        // Orders.
        assertEquals("SELECT * FROM (SELECT * FROM Orders)", applyRule("SELECT * FROM (SELECT * FROM Orders)", NestedTableNameVisitor::new));
        // A SELECT without FROM fails the check; the failure is recorded, not thrown.
        SqlStatement st = SqlParser.parse("SELECT 1").getStatement();
        List<Exception> errors = new ArrayList<>();
        // Called directly instead of through applyRule, which would fail on a non-empty error
        // list.
        new NestedTableNameVisitor(st, errors).run(st);
        assertEquals(1, errors.size());
    }

    @Test
    void countStarBecomesCountOne() throws Exception {
        // The * argument of an aggregate becomes 1, including MAX(*) nested in UPPER and COUNT(*)
        // inside arithmetic; a column argument is left alone.
        for (String[] c : new String[][] {{"SELECT COUNT(*) FROM Orders", "SELECT COUNT(1) FROM Orders"},
                {"SELECT COUNT(Id) FROM Orders", "SELECT COUNT(Id) FROM Orders"},
                {"SELECT UPPER(MAX(*)) FROM Orders", "SELECT UPPER(MAX(1)) FROM Orders"},
                {"SELECT COUNT(*) + Id FROM Orders", "SELECT COUNT(1) + Id FROM Orders"}}) {
            SqlStatement st = SqlParser.parse(c[0]).getStatement();
            List<Exception> errors = new ArrayList<>();
            // The visitor starts at the first select column's expression only, so it must reach
            // nested calls and operands by itself.
            new ConstantReplacingVisitor(null, errors).visit(st.getSelect().getColumns().get(0).getExpression(), st);
            assertEquals(c[1], st.toString());
            assertEquals(List.of(), errors);
        }
    }

    @Test
    void rightJoinsBecomeLeftJoins() throws ApiException {
        // The RIGHT JOIN's table b is the step's target; the sides swap so b drives and a is LEFT
        // JOINed to it, with the ON clause unchanged.
        assertEquals("SELECT * FROM b LEFT JOIN a ON a.id = b.id",
                applyRule("SELECT * FROM a RIGHT JOIN b ON a.id = b.id", (st, e) -> new RightJoinStep(st.getSelect().getJoins().get(0).getTable(), e)));
        // The target is a new name C in upper case for table c, so the match ignores case; the
        // whole a INNER JOIN b becomes the right side nested under c's LEFT JOIN, its ON printed
        // before c's ON, and the comma-listed d stays last.
        assertEquals("SELECT * FROM c LEFT JOIN a INNER JOIN b ON a.id = b.id ON c.id = b.id, d",
                applyRule("SELECT * FROM a INNER JOIN b ON a.id = b.id RIGHT JOIN c ON c.id = b.id, d",
                        (st, e) -> new RightJoinStep(new TableName(null, null, "C"), e)));
    }

    @Test
    void theDummyTableIsDropped() throws ApiException {
        // DUAL as the only table leaves a SELECT with no FROM; as one of several tables it is
        // simply removed.
        assertEquals("SELECT 1", applyRule("SELECT 1 FROM DUAL", (st, e) -> new DummyTableJoinStep(e)));
        assertEquals("SELECT a.x FROM a", applyRule("SELECT a.x FROM a, DUAL", (st, e) -> new DummyTableJoinStep(e)));
    }

    @Test
    void schemaNameComesFromTheQueryOrTheSession() throws ApiException {
        // Pairs of SQL and expected schema, with the session schema set through ConnectionContext.
        // An unqualified table falls back to the session schema; a qualifier wins, even inside a
        // derived table or on a second table; DUAL maps to INFORMATION_SCHEMA; DESCRIBE takes the
        // catalog of a three-part name; USE names its own schema; SHOW TABLES uses the session
        // schema.
        String[][] cases = {{"SELECT * FROM Orders", "Shopify"}, {"SELECT * FROM Sales.Orders", "Sales"},
            {"SELECT * FROM (SELECT * FROM Sales.Orders) o", "Sales"}, {"SELECT * FROM Orders o, Sales.Refunds r", "Sales"},
            {"SELECT 1 FROM DUAL", "INFORMATION_SCHEMA"}, {"DESCRIBE MyShop.dbo.Orders", "MyShop"},
            {"DESCRIBE Orders", "Shopify"}, {"USE Sales", "Sales"}, {"SHOW TABLES", "Shopify"}};
        // Passing c[0] as the message labels which case failed.
        for (String[] c : cases)
            assertEquals(c[1], new SchemaNameResolver(new ConnectionContext("Shopify")).withQuery(SqlParser.parse(c[0])).resolveSchemaName(), c[0]);
        ParsedQuery other = SqlParser.parse("DROP TABLE Orders");
        assertEquals(QueryKind.OTHERS, other.getKind());
        // DROP TABLE is classified as OTHERS and resolves to INFORMATION_SCHEMA instead of the
        // session schema.
        assertEquals("INFORMATION_SCHEMA", new SchemaNameResolver(new ConnectionContext("")).withQuery(other).resolveSchemaName());
        assertEquals("", new SchemaNameResolver(new ConnectionContext("")).withQuery(SqlParser.parse("SELECT * FROM Orders")).resolveSchemaName());
    }

    @Test
    void calculatorEvaluatesWithPrecedenceAndParameters() throws ExpressionException {
        // Pairs of expression and expected result text, evaluated with parameter 0 as 21 and
        // parameter 1 as shop. Traces: 1 + 2 * 3 gives 7, so * binds tighter; 7 \ 2 gives 3; 10 -
        // 2 - 3 gives 5, so minus groups from the left; 6 & 3 | 8 is 2 | 8, which is 10; {0} * 2
        // reads 21 and gives 42.
        String[][] cases = {{"1 + 2 * 3", "7"}, {"(1 + 2) * 3", "9"}, {"2 ** 3", "8"}, {"7 \\ 2", "3"}, {"-3 + 5", "2"},
            {"10 - 2 - 3", "5"}, {"(-1) * 4", "-4"}, {"3 > 2 && 1 == 1", "true"}, {"!(2 < 1)", "true"}, {"6 & 3 | 8", "10"},
            {"{0} * 2", "42"}, {"{1} =# 'OP' || 0", "false"}, {"(2 > 1)", "true"}};
        for (String[] c : cases)
            assertEquals(c[1], Expression.parse(c[0]).evaluate(new String[] {"21", "shop"}), c[0]);
        // With the extra parse argument 2, {0} =~ 'S.*P' matches the lowercase shop and yields
        // true.
        assertEquals("true", Expression.parse("{0} =~ 'S.*P'", 2).evaluate(new String[] {"shop"}));
        // With the argument 1, + joins two string literals, and evaluate accepts null when no
        // parameter is referenced.
        assertEquals("abcd", Expression.parse("'ab' + 'cd'", 1).evaluate(null));
        // An empty expression parses to null instead of throwing.
        assertNull(Expression.parse(""));
        // Two operands with no operator between them fail at parse time with the message Invalid
        // expression; an unknown identifier also fails at parse time, while multiplying a string
        // fails only during evaluation.
        ExpressionException e = assertThrows(ExpressionException.class, () -> Expression.parse("1 2"));
        assertEquals("Invalid expression", e.getMessage());
        assertThrows(ExpressionException.class, () -> Expression.parse("1 + x"));
        assertThrows(ExpressionException.class, () -> Expression.parse("'a' * 2").evaluate(null));
    }

    @Test
    void dayOfMonthOfTextAndDateTimes() throws Exception {
        DayOfMonthFunction day = new DayOfMonthFunction();
        EvaluationContext context = new EvaluationContext();
        // The day is read from date text or from a LocalDateTime, here a leap day giving 29; a
        // null argument yields null, and text not in date form throws ApiException.
        assertEquals(15, day.evaluate(context, new Object[] {"2024-03-15"}));
        assertEquals(29, day.evaluate(context, new Object[] {LocalDateTime.of(2024, 2, 29, 10, 20)}));
        assertNull(day.evaluate(context, new Object[] {null}));
        assertThrows(ApiException.class, () -> day.evaluate(context, new Object[] {"15 March"}));
    }

    @Test
    void minusFiveZoneIsFiveHoursBehindUtc() {
        MinusFiveZone zone = new MinusFiveZone();
        // -18,000,000 ms is five hours; the offset at a summer instant equals the raw offset, so
        // the zone applies no daylight saving.
        assertEquals(-18_000_000, zone.getRawOffset());
        assertEquals(-18_000_000, zone.getOffset(LocalDateTime.of(2025, 7, 1, 0, 0).toEpochSecond(java.time.ZoneOffset.UTC) * 1000));
    }

    @Test
    void privilegesFollowTheMaskAndCopiesKeepTheirOwnTable() throws Exception {
        // Mask 9 sets two bits, and the asserts show they grant Select_priv and Insert_priv but
        // not Update_priv.
        MySqlPrivileges bob = new MySqlPrivileges("bob", "%");
        bob.setPrivilegeMask(9);
        assertTrue(bob.hasPrivilege(PrivilegeType.Select_priv));
        assertTrue(bob.hasPrivilege(PrivilegeType.Insert_priv));
        assertFalse(bob.hasPrivilege(PrivilegeType.Update_priv));
        // copy returns an AccountPrivileges whose account joins user and host with @, and it keeps
        // its own privilege table: granting All_priv to the source later gives the source
        // Drop_priv but leaves the copy without it.
        UserPrivileges copy = bob.copy();
        assertInstanceOf(AccountPrivileges.class, copy);
        assertEquals("bob@%", copy.getAccount());
        assertTrue(copy.hasPrivilege(PrivilegeType.Select_priv));
        bob.grantPrivilege(PrivilegeType.All_priv);
        assertTrue(bob.hasPrivilege(PrivilegeType.Drop_priv));
        assertFalse(copy.hasPrivilege(PrivilegeType.Drop_priv));
    }

    @Test
    void holdersFallBackReadOnceAndNeverOverwrite() {
        // Without explicit settings the locale is the JVM default and the fallback locale is
        // Locale.US.
        DatabaseSettings settings = new DatabaseSettings();
        assertEquals(Locale.getDefault(), settings.getLocale());
        assertEquals(Locale.US, settings.getFallbackLocale());
        // The property is cleared in finally so later tests in the same JVM do not see it; setting
        // it to FALSE after the first read still reads true, so the value is read once and kept.
        try {
            System.setProperty("RealDB", "true");
            assertTrue(settings.isRealDb());
            System.setProperty("RealDB", "FALSE");
            assertTrue(settings.isRealDb());
        } finally {
            System.clearProperty("RealDB");
        }
        // addIfAbsent keeps the first value for an equal key, and a fresh ResultKey with the same
        // fields still finds it, so keys compare by content. removeKeys with an empty list removes
        // nothing, while null clears the map.
        KeyedResultMap results = new KeyedResultMap(null);
        ResultValue first = new ResultValue();
        results.addIfAbsent(new ResultKey("Orders", 1), first);
        results.addIfAbsent(new ResultKey("Orders", 1), new ResultValue());
        assertSame(first, results.getValue(new ResultKey("Orders", 1)));
        results.removeKeys(List.of());
        assertEquals(1, results.size());
        results.removeKeys(null);
        assertTrue(results.isEmpty());
    }

    @Test
    void convertersReadValuesByTheColumnType() throws ApiException {
        // Converters are chosen by the column's declared type in ColumnInfo, and convert takes the
        // raw text, the requested target type and a third argument, here -1.
        BaseConnection conn = new BaseConnection("c");
        ColumnInfo at = new ColumnInfo("At", Types.TIMESTAMP, 0), day = new ColumnInfo("Day", Types.DATE, 0);
        // A TIMESTAMP column read as TIME keeps only the clock part 10:20:30 on the minimum date,
        // and getKind reports 2 for this value.
        DateTimeValue time = (DateTimeValue) DateConverter.create(conn, at).convert("2024-03-15 10:20:30", Types.TIME, -1);
        assertEquals("0001-01-01 10:20:30", time.toString());
        assertEquals(2, time.getKind());
        // Offsets move to UTC unless the column keeps its own time.
        assertEquals("2024-03-15T14:20:30.000", DateConverter.create(conn, at).convert("2024-03-15 10:20:30-04:00", Types.VARCHAR, -1));
        // Setting useIndependentTime on the column keeps the written clock time and drops the
        // offset.
        at.setAttribute("useIndependentTime", "true");
        assertEquals("2024-03-15T10:20:30.000", DateConverter.create(conn, at).convert("2024-03-15 10:20:30-04:00", Types.VARCHAR, -1));
        assertEquals("2024-03-15", DateConverter.create(conn, day).convert("2024-03-15", Types.VARCHAR, -1));
        // Under default settings, empty text for a DATE column converts to null.
        assertNull(DateConverter.create(conn, day).convert("", Types.TIMESTAMP, -1));
        ColumnInfo clock = new ColumnInfo("Clock", Types.TIME, 0);
        // A TIME column cannot yield a DATE, and the failure carries the ParseException code; the
        // same text requested as VARCHAR is normalized with milliseconds.
        ApiException e = assertThrows(ApiException.class, () -> DateConverter.create(conn, clock).convert("10:20:30", Types.DATE, -1));
        assertEquals("ParseException", e.getCode());
        assertEquals("10:20:30.000", DateConverter.create(conn, clock).convert("10:20:30", Types.VARCHAR, -1));
        // KeepRawStringDataTypes lists types whose text is returned as read, so the TIME value
        // loses its .000; MinimumDateTime turns empty, blank or null input into the minimum
        // datetime instead of null.
        conn.put("KeepRawStringDataTypes", "date, time");
        conn.put("MinimumDateTime", "true");
        assertEquals("10:20:30", DateConverter.create(conn, clock).convert("10:20:30", Types.VARCHAR, -1));
        assertEquals("0001-01-01 00:00:00", DateConverter.create(conn, day).convert("", Types.TIMESTAMP, -1).toString());
        for (String empty : new String[] {"", "   ", null})
            assertEquals("0001-01-01 00:00:00", DateConverter.create(conn, at).convert(empty, Types.TIME, -1).toString());
        // An INTEGER column normalizes 0042 to 42 while a VARCHAR column keeps the text;
        // non-numeric text for an integer column throws ApiException.
        assertEquals("42", TypedValueConverter.create(conn, new ColumnInfo("N", Types.INTEGER, 0)).convert("0042", Types.VARCHAR, -1));
        assertEquals("0042", TypedValueConverter.create(conn, new ColumnInfo("S", Types.VARCHAR, 0)).convert("0042", Types.VARCHAR, -1));
        assertThrows(ApiException.class, () -> TypedValueConverter.create(conn, new ColumnInfo("N", Types.INTEGER, 0)).convert("4x", Types.VARCHAR, -1));
    }

    @Test
    void nextYearRunsFromTheFirstOfNextYear() {
        // The bounds depend on the current year, so the expected text is derived the same way: the
        // range starts at midnight on the first day of next year and ends at midnight on the first
        // day of the year after.
        NextYearDates next = new NextYearDates(new DateRangeContext());
        int year = LocalDate.now().getYear();
        assertEquals("NEXT_YEAR", next.getKey());
        assertEquals((year + 1) + "-01-01 00:00:00", next.getStartDate().getText());
        assertEquals((year + 2) + "-01-01 00:00:00", next.getEndDate().getText());
    }

    @Test
    void listResultSetReadsColumnsByIndexOrPath() throws Exception {
        // The statement's columns id and name are matched against the record's headers Id and
        // Name, so lookup ignores case, and index 1 selects name.
        SqlStatement st = SqlParser.parse("SELECT id, name FROM Orders").getStatement();
        JsonRecord tabular = new JsonRecord(new String[] {"Id", "Name"}, new String[] {"1", "x"});
        ListResultSet rows = new ListResultSet(new BaseConnection("c"), st, List.<DataRecord>of(tabular));
        // initialize is called with an empty variable table before any row is read.
        rows.initialize(new Hashtable<String, Variable>());
        rows.setRowIndex(0);
        assertEquals("x", rows.getStringValue(1));
        // A tree record built with set is found by the path name and returns y at the same column
        // index.
        JsonRecord tree = new JsonRecord();
        tree.set("name", "y");
        // After each resetRows the row index is set again before reading.
        rows.resetRows(List.of(tree));
        rows.setRowIndex(0);
        assertEquals("y", rows.getStringValue(1));
        // A column without a table keeps its bare name when names are qualified.
        rows.setQualifyNames(true);
        rows.resetRows(List.of(tabular));
        rows.setRowIndex(0);
        assertEquals("x", rows.getStringValue(1));
    }

    @Test
    void loaderReadsEveryRowOfItsObject() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        ResultNode a = new ResultNode(), b = new ResultNode();
        factory.define("Orders", List.of(a, b));
        // open is called before fetchRows; the loader returns the rows the factory defines for the
        // named object, and an object with no definition yields an empty list instead of an error.
        ResultSetLoader loader = new ResultSetLoader(new ExecutionContext(), factory, "Orders", null, null);
        loader.open();
        assertEquals(List.of(a, b), loader.fetchRows());
        loader = new ResultSetLoader(new ExecutionContext(), factory, "Refunds", null, null);
        loader.open();
        assertEquals(List.of(), loader.fetchRows());
    }

    /**
     * Reads a field declared on the object's own class, not an inherited one, bypassing access
     * checks, so the test can inspect collector state that has no getter.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void collectorKeepsTheFirstNodeTheOperationInEffectAndCopies() throws Exception {
        ResultNode first = new ResultNode(), second = new ResultNode();
        // The node's _opname value matches the key under which the operation list is registered in
        // the cursor state.
        first.set("_opname", "list");
        Cursor cursor = new Cursor(List.of(first, second));
        QueryOperation list = new QueryOperation(), top = new QueryOperation();
        cursor.state.operations.put("list", list);
        ResultCollector collector = new ResultCollector();
        // After the first next the collector takes its operation from the node's _opname; once a
        // frame for top is pushed on the operation stack, the pushed operation wins, while result
        // keeps the first node even though the cursor has moved to the second.
        cursor.next(-1);
        collector.onStart(cursor);
        assertSame(list, field(collector, "currentOperation"));
        cursor.state.operationStack.push(new OperationFrame(top));
        cursor.next(-1);
        collector.onStart(cursor);
        assertSame(first, collector.result);
        assertSame(top, field(collector, "currentOperation"));
        // onValue stores a copy, so renaming the node afterwards leaves the stored entry's _opname
        // at list.
        collector.onValue(cursor, first);
        first.set("_opname", "other");
        assertEquals("list", ((ResultNode) ((Vector) field(collector, "results")).get(0)).get("_opname"));
    }

    @Test
    void queryFlagsResolveClientSideAndPagingModes() throws Exception {
        // With this Schema value and MaxThreads 5, a client-side SELECT resolves to mode 1 while
        // an INSERT gets 0; lowering MaxThreads to 1 drops the SELECT to 0 as well.
        BaseConnection rest = new BaseConnection("c");
        rest.put("Schema", "REST-2023-07");
        rest.put("MaxThreads", "5");
        ParsedQuery select = SqlParser.parse("SELECT * FROM Orders");
        assertEquals(1, new QueryFlags(QueryFlags.FLAG_CLIENT_SIDE).resolveMode(rest, select));
        assertEquals(0, new QueryFlags(QueryFlags.FLAG_CLIENT_SIDE).resolveMode(rest, SqlParser.parse("INSERT INTO Orders (a) VALUES (1)")));
        rest.put("MaxThreads", "1");
        assertEquals(0, new QueryFlags(QueryFlags.FLAG_CLIENT_SIDE).resolveMode(rest, select));
        // With ClientPagingMode set on a GraphQLConnection and no flags, a SELECT resolves to mode
        // 4, but one with LIMIT resolves to 0.
        GraphQLConnection gql = new GraphQLConnection("g");
        gql.put("ClientPagingMode", "true");
        assertEquals(4, QueryFlags.NONE.resolveMode(gql, select));
        assertEquals(0, QueryFlags.NONE.resolveMode(gql, SqlParser.parse("SELECT * FROM Orders LIMIT 10")));
    }
}
