/*
 * Turns SQL text into the connector's statement model in one static pass that keeps no state
 * between calls. parse rewrites a leading GETDELETED verb, lets JSqlParser build its tree with
 * square-bracket quoting, and hands the root to statement. statement dispatches by statement kind
 * to query, insert, update or the inline DELETE, DESCRIBE, USE and SHOW TABLES cases. Those
 * builders recurse through expression, fromItem, join, table, column and function, converting each
 * node bottom-up. Each builder first passes the clauses the model has no place for to refuse, so
 * such a clause fails the parse instead of being dropped.
 */
package LanneLin;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.MultiPartName;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.UseStatement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.show.ShowTablesStatement;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * Reads SQL text into the statement model. JSqlParser reads the text; this class converts its
 * tree and refuses, with an ApiException, any part the model cannot hold. The connector verb
 * GETDELETED FROM t is read as SELECT * FROM t with the operation GETDELETED.
 */
public class SqlParser {
    /**
     * Anchored at the start and case-insensitive. The lookahead needs whitespace, FROM and
     * whitespace after the verb but leaves them unmatched, so replacing the match turns "
     * getdeleted FROM t" into "SELECT * FROM t". GETDELETEDX, or the verb anywhere but first, does
     * not match.
     */
    private static final Pattern GETDELETED = Pattern.compile("^\\s*GETDELETED(?=\\s+FROM\\s)", Pattern.CASE_INSENSITIVE);
    /**
     * expression tests these by exact class equality, so only these five operator classes become
     * ArithmeticExpression, and a subclass of one of them would not match.
     */
    private static final List<Class<?>> ARITHMETIC = List.of(Addition.class, Subtraction.class,
            Multiplication.class, Division.class, Modulo.class);

    private SqlParser() {
    }

    /**
     * Throws ApiException both for text JSqlParser cannot read and for readable SQL that uses a
     * clause the model cannot hold.
     */
    public static ParsedQuery parse(String sql) throws ApiException {
        Matcher verb = GETDELETED.matcher(sql);
        boolean getDeleted = verb.find();
        Statement parsed;
        try {
            // Square-bracket quotation reads [name] as a quoted identifier, the form SqlNode.quote
            // writes for reserved or non-plain names, so printed SQL parses back.
            parsed = CCJSqlParserUtil.parse(getDeleted ? verb.replaceFirst("SELECT *") : sql,
                    p -> p.withSquareBracketQuotation(true));
        } catch (JSQLParserException e) {
            // The loop walks to the innermost cause, and only the first line of that cause's
            // message is put into the syntax error.
            Throwable cause = e;
            while (cause.getCause() != null)
                cause = cause.getCause();
            throw ErrorFactory.wrap("ParseException", "Syntax error in the SQL statement: {0}", e,
                    ConnectorUtils.getMessage(cause).split("\n")[0]);
        }
        SqlStatement statement = statement(parsed);
        // The verb is only taken on a single SELECT: "GETDELETED FROM a UNION SELECT * FROM b"
        // converts to a CompoundQuery and is refused, quoting the original text.
        if (getDeleted) {
            if (!(statement instanceof SelectQuery))
                throw unsupported(sql);
            ((SelectQuery) statement).operation = CrudOperation.GETDELETED;
        }
        // The ParsedQuery keeps the text as given; only the copy handed to JSqlParser had the verb
        // rewritten.
        return new ParsedQuery(sql, statement);
    }

    private static SqlStatement statement(Statement st) throws ApiException {
        if (st instanceof Select)
            return query((Select) st);
        if (st instanceof Insert)
            return insert((Insert) st);
        if (st instanceof Update)
            return update((Update) st);
        if (st instanceof Delete) {
            Delete d = (Delete) st;
            // DELETE keeps only its single target table and WHERE; extra tables, USING, joins,
            // ORDER BY, LIMIT, RETURNING, OUTPUT and modifiers are refused.
            refuse(d, d.getWithItemsList(), d.getTables(), d.getUsingList(), d.getJoins(), d.getOrderByElements(),
                    d.getLimit(), d.getReturningClause(), d.getOutputClause(), d.getModifierPriority(),
                    d.isModifierIgnore(), d.isModifierQuick(), d.getUsingFromItemList());
            return new DeleteStatement(table(d.getTable()), expression(d.getWhere()));
        }
        if (st instanceof net.sf.jsqlparser.statement.DescribeStatement)
            return new DescribeStatement(table(((net.sf.jsqlparser.statement.DescribeStatement) st).getTable()));
        // USE gives a SchemaStatement flagged true with the unquoted name. SHOW TABLES gives one
        // flagged false, holding the database name, or null when none is named.
        if (st instanceof UseStatement)
            return new SchemaStatement(true, MultiPartName.unquote(((UseStatement) st).getName()));
        if (st instanceof ShowTablesStatement) {
            ShowTablesStatement show = (ShowTablesStatement) st;
            // SHOW TABLES with modifiers, LIKE or WHERE is refused.
            refuse(show, show.getModifiers(), show.getLikeExpression(), show.getWhereCondition());
            return new SchemaStatement(false, show.getDbName() == null ? null : MultiPartName.unquote(show.getDbName()));
        }
        // Any other statement is of kind OTHERS and prints as it was read.
        String text = st.toString();
        // text comes from the parsed tree's toString, not from the input string.
        return new SqlStatement() {
            @Override
            public String toString() {
                return text;
            }
        };
    }

    private static QueryExpression query(Select s) throws ApiException {
        // WITH, OFFSET, FETCH and FOR UPDATE are refused on every kind of SELECT before its shape
        // is examined.
        refuse(s, s.getWithItemsList(), s.getOffset(), s.getFetch(), s.getForMode(), s.getForUpdateTable());
        if (s instanceof ParenthesedSelect) {
            // A parenthesized query unwraps to its inner query and may not carry an alias here.
            refuse(s, ((ParenthesedSelect) s).getAlias());
            return query(((ParenthesedSelect) s).getSelect());
        }
        if (s instanceof SetOperationList) {
            SetOperationList list = (SetOperationList) s;
            // ORDER BY or LIMIT on the whole compound is refused. The selects fold from the left,
            // operation i-1 joining select i to what came before: A UNION B EXCEPT C becomes
            // CompoundQuery(CompoundQuery(A, UNION, B), EXCEPT, C).
            refuse(list, list.getOrderByElements(), list.getLimit());
            QueryExpression q = query(list.getSelects().get(0));
            for (int i = 1; i < list.getSelects().size(); i++)
                q = new CompoundQuery(q, list.getOperations().get(i - 1).toString(), query(list.getSelects().get(i)));
            return q;
        }
        // Any other Select subtype is refused.
        if (!(s instanceof PlainSelect))
            throw unsupported(s);
        PlainSelect ps = (PlainSelect) s;
        // DISTINCT, INTO, FIRST, SKIP, QUALIFY, WINDOW, lateral views, hierarchical clauses and
        // PREWHERE have no place in SelectQuery.
        refuse(ps, ps.getDistinct(), ps.getIntoTables(), ps.getFirst(), ps.getSkip(), ps.getQualify(),
                ps.getWindowDefinitions(), ps.getLateralViews(), ps.getOracleHierarchical(), ps.getPreWhere());
        SelectQuery q = new SelectQuery(null);
        // Each item is converted, then classified by selectItem; its alias comes back unquoted.
        for (net.sf.jsqlparser.statement.select.SelectItem<?> item : ps.getSelectItems())
            q.getColumns().add(selectItem(expression(item.getExpression()), alias(item.getAlias())));
        if (ps.getFromItem() != null)
            q.setFromTable(fromItem(ps.getFromItem()));
        if (ps.getJoins() != null) {
            for (Join j : ps.getJoins())
                q.getJoins().add(join(j));
        }
        // expression(null) returns null, so a missing WHERE or HAVING leaves the condition null,
        // while GROUP BY and ORDER BY always get a list, empty when the clause is absent.
        q.setWhere(expression(ps.getWhere()));
        NodeList<SqlNode> groupBy = new NodeList<>();
        if (ps.getGroupBy() != null) {
            // GROUPING SETS and WITH ROLLUP are refused; plain grouping expressions keep their
            // order.
            refuse(ps.getGroupBy(), ps.getGroupBy().getGroupingSets(), ps.getGroupBy().isMysqlWithRollup());
            for (Expression e : ps.getGroupBy().getGroupByExpressionList())
                groupBy.add(expression(e));
        }
        q.setGroupBy(groupBy, expression(ps.getHaving()));
        NodeList<OrderByItem> orderBy = new NodeList<>();
        if (ps.getOrderByElements() != null) {
            for (OrderByElement o : ps.getOrderByElements())
                orderBy.add(orderByItem(o));
        }
        q.setOrderBy(orderBy);
        Limit limit = ps.getLimit();
        if (limit != null) {
            // Only LIMIT with a literal integer is taken: an offset, LIMIT ALL, LIMIT NULL, LIMIT
            // BY or a parameter such as LIMIT ? is refused. The long value is cast to int.
            refuse(limit, limit.getOffset(), limit.isLimitAll(), limit.isLimitNull(), limit.getByExpressions());
            if (!(limit.getRowCount() instanceof LongValue))
                throw unsupported(limit);
            q.limit = (int) ((LongValue) limit.getRowCount()).getValue();
        }
        // TOP n reads as LIMIT n
        if (ps.getTop() != null) {
            // TOP n PERCENT and WITH TIES are refused. Because this runs after the LIMIT step, a
            // statement with both keeps the TOP value.
            refuse(ps.getTop(), ps.getTop().isPercentage(), ps.getTop().isWithTies());
            if (!(ps.getTop().getExpression() instanceof LongValue))
                throw unsupported(ps.getTop());
            q.limit = (int) ((LongValue) ps.getTop().getExpression()).getValue();
        }
        return q;
    }

    // a function call is a FunctionExpression, COUNT(*) an AggregateStarItem
    private static SqlExpression selectItem(ValueExpression e, String alias) {
        // Anything other than a function call stays a plain SqlExpression.
        if (!(e instanceof FunctionCall))
            return new SqlExpression(e, alias);
        FunctionCall f = (FunctionCall) e;
        // COUNT(*) arrives as a FunctionCall whose single argument is the WildcardExpression that
        // function adds, so it becomes an AggregateStarItem while COUNT(x) stays a
        // FunctionExpression.
        boolean countAll = "COUNT".equalsIgnoreCase(f.getName()) && f.getArguments().size() == 1
                && f.getArguments().get(0) instanceof WildcardExpression;
        return countAll ? new AggregateStarItem(f, alias) : new FunctionExpression(f, alias);
    }

    private static OrderByItem orderByItem(OrderByElement o) throws ApiException {
        // WITH FILL and WITH ROLLUP are refused. A COLLATE wrapper is peeled off: ORDER BY name
        // COLLATE nocase DESC gives expression name, collation nocase and direction Desc.
        refuse(o, o.getWithFill(), o.isMysqlWithRollup());
        Expression e = o.getExpression();
        String collation = null;
        if (e instanceof CollateExpression) {
            collation = ((CollateExpression) e).getCollate();
            e = ((CollateExpression) e).getLeftExpression();
        }
        // No NULLS clause gives Default, NULLS FIRST gives First, and any other ordering gives
        // Last.
        NullOrder nulls = o.getNullOrdering() == null ? NullOrder.Default
                : o.getNullOrdering() == OrderByElement.NullOrdering.NULLS_FIRST ? NullOrder.First : NullOrder.Last;
        return new OrderByItem(expression(e), o.isAsc() ? SortDirection.Asc : SortDirection.Desc, nulls, collation);
    }

    /**
     * Only a table or a parenthesized subquery may be a FROM or join item. A subquery becomes a
     * TableName wrapping the query and its alias, with pivot, unpivot and sampling refused on it.
     */
    private static TableName fromItem(FromItem f) throws ApiException {
        if (f instanceof Table)
            return table((Table) f);
        if (!(f instanceof ParenthesedSelect))
            throw unsupported(f);
        ParenthesedSelect p = (ParenthesedSelect) f;
        refuse(p, p.getPivot(), p.getUnPivot(), p.getSampleClause());
        return new TableName(query(p.getSelect()), alias(p.getAlias()));
    }

    private static TableName table(Table t) throws ApiException {
        // Pivot, unpivot, index hints, SQL Server hints, sampling and time travel are refused.
        // Schema, database and table names are passed unquoted, so [My Table] reaches the model as
        // My Table.
        refuse(t, t.getPivot(), t.getUnPivot(), t.getIndexHint(), t.getSqlServerHints(), t.getSampleClause(),
                t.getTimeTravel());
        return new TableName(t.getUnquotedSchemaName(), t.getUnquotedDatabaseName(), t.getUnquotedName(), alias(t.getAlias()));
    }

    private static JoinItem join(Join j) throws ApiException {
        Collection<Expression> on = j.getOnExpressions();
        // USING, APPLY, STRAIGHT_JOIN, semi, window, hinted, GLOBAL and ASOF joins are refused. So
        // is NATURAL combined with LEFT, RIGHT or FULL, and so is a join with more than one ON
        // expression; each boolean argument throws when true.
        refuse(j, j.getUsingColumns(), j.isApply(), j.isStraight(), j.isSemi(), j.isWindowJoin(), j.getJoinHint(),
                j.isGlobal(), j.isAsOf(), j.isNatural() && (j.isLeft() || j.isRight() || j.isFull()), on.size() > 1);
        // The flags are tested in this order, so LEFT OUTER JOIN gives LEFT, NATURAL alone gives
        // NATURAL and a join with none of them set gives INNER. A join without ON gets a null
        // condition.
        JoinType type = j.isLeft() ? JoinType.LEFT : j.isRight() ? JoinType.RIGHT : j.isFull() ? JoinType.FULL
                : j.isCross() ? JoinType.CROSS : j.isNatural() ? JoinType.NATURAL : JoinType.INNER;
        return new JoinItem(type, fromItem(j.getRightItem()), on.isEmpty() ? null : expression(on.iterator().next()));
    }

    private static String alias(Alias a) throws ApiException {
        // No alias gives null. An alias with a column list, as in (SELECT ...) AS t(a, b), is
        // refused.
        if (a == null)
            return null;
        refuse(a, a.getAliasColumns());
        return a.getUnquotedName();
    }

    /**
     * Null in gives null out, which callers rely on for an absent WHERE, HAVING or ON.
     */
    private static ValueExpression expression(Expression e) throws ApiException {
        if (e == null)
            return null;
        // A parenthesized single expression unwraps, so (a) converts as a. A list of two or more
        // matches no later branch and is refused at the end.
        if (e instanceof ParenthesedExpressionList && ((ExpressionList<?>) e).size() == 1)
            return expression((Expression) ((ExpressionList<?>) e).get(0));
        if (e instanceof net.sf.jsqlparser.expression.NotExpression)
            return new NotExpression(expression(((net.sf.jsqlparser.expression.NotExpression) e).getExpression()));
        if (e instanceof AndExpression || e instanceof OrExpression) {
            net.sf.jsqlparser.expression.BinaryExpression b = (net.sf.jsqlparser.expression.BinaryExpression) e;
            // AND and OR become a BinaryExpression with a LogicalOperator, nested as in
            // JSqlParser's tree: a AND b OR c keeps the AND inside the OR.
            return new BinaryExpression(expression(b.getLeftExpression()),
                    e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, expression(b.getRightExpression()));
        }
        if (e instanceof ComparisonOperator) {
            ComparisonOperator c = (ComparisonOperator) e;
            // The symbol is looked up in Comparison.SYMBOLS with != read as <>, and its index
            // picks the FilterOperator constant. SYMBOLS must therefore stay in the same order as
            // FilterOperator's leading constants. A symbol not in the list is refused.
            int op = List.of(Comparison.SYMBOLS).indexOf(c.getStringExpression().replace("!=", "<>"));
            if (op < 0)
                throw unsupported(e);
            return new Comparison(expression(c.getLeftExpression()), FilterOperator.values()[op],
                    expression(c.getRightExpression()));
        }
        if (ARITHMETIC.contains(e.getClass())) {
            net.sf.jsqlparser.expression.BinaryExpression b = (net.sf.jsqlparser.expression.BinaryExpression) e;
            // The operator is kept as JSqlParser prints it, e.g. + for Addition.
            return new ArithmeticExpression(expression(b.getLeftExpression()), b.getStringExpression(),
                    expression(b.getRightExpression()));
        }
        if (e instanceof InExpression) {
            InExpression in = (InExpression) e;
            // NOT IN and GLOBAL IN are refused. The right side is either a subquery, kept as a
            // QueryExpression, or a value list, kept as a NodeList: x IN (1, 2) gives IN with two
            // NUMBER values. Any other right side is refused.
            refuse(in, in.isNot(), in.isGlobal());
            Object right;
            if (in.getRightExpression() instanceof ParenthesedSelect) {
                right = query((Select) in.getRightExpression());
            } else if (in.getRightExpression() instanceof ExpressionList) {
                NodeList<ValueExpression> values = new NodeList<>();
                for (Object v : (ExpressionList<?>) in.getRightExpression())
                    values.add(expression((Expression) v));
                right = values;
            } else {
                throw unsupported(e);
            }
            return new Comparison(expression(in.getLeftExpression()), FilterOperator.IN, right);
        }
        if (e instanceof IsNullExpression) {
            IsNullExpression is = (IsNullExpression) e;
            // IS NULL and IS NOT NULL become comparisons against a NULL TypedValue.
            return new Comparison(expression(is.getLeftExpression()), is.isNot() ? FilterOperator.IS_NOT : FilterOperator.IS,
                    new TypedValue(DataType.NULL, null));
        }
        if (e instanceof Column)
            return column((Column) e);
        if (e instanceof Function)
            return function((Function) e);
        // t.* becomes a wildcard bound to table t, and a bare * one with a null table; * EXCEPT or
        // * REPLACE is refused.
        if (e instanceof AllTableColumns)
            return new WildcardExpression(table(((AllTableColumns) e).getTable()));
        if (e instanceof AllColumns) {
            refuse(e, ((AllColumns) e).getExceptColumns(), ((AllColumns) e).getReplaceExpressions());
            return new WildcardExpression(null);
        }
        // Numeric literals keep their printed text, sign included: -5 is a SignedExpression over a
        // LongValue and becomes NUMBER "-5". A sign on anything else, such as -price, is refused.
        if (e instanceof LongValue || e instanceof DoubleValue
                || e instanceof SignedExpression && (((SignedExpression) e).getExpression() instanceof LongValue
                        || ((SignedExpression) e).getExpression() instanceof DoubleValue))
            return new TypedValue(DataType.NUMBER, e.toString());
        if (e instanceof StringValue) {
            // A prefixed string literal is refused.
            refuse(e, ((StringValue) e).getPrefix());
            return new TypedValue(DataType.STRING, ((StringValue) e).getNotExcapedValue());
        }
        if (e instanceof NullValue)
            return new TypedValue(DataType.NULL, null);
        // ?, :name and @name placeholders are kept in their printed form.
        if (e instanceof JdbcParameter || e instanceof JdbcNamedParameter || e instanceof UserVariable)
            return new SqlParameter(e.toString());
        // Anything not matched above, such as CASE or CAST, is refused.
        throw unsupported(e);
    }

    private static ColumnReference column(Column c) throws ApiException {
        Table t = c.getTable();
        // A column qualified by a table name carries that table as a TableName; an unqualified
        // column, or a qualifier with no name, gets null.
        return new ColumnReference(t == null || t.getName() == null ? null : table(t), c.getUnquotedColumnName());
    }

    private static FunctionCall function(Function f) throws ApiException {
        // Inside a call, DISTINCT, UNIQUE, named or keyword parameters, ORDER BY, KEEP, LIMIT,
        // HAVING, null handling, chained parameters, attributes and extra keywords are refused.
        refuse(f, f.isDistinct(), f.isUnique(), f.getNamedParameters(), f.getOrderByElements(), f.getKeep(),
                f.getAttribute(), f.getLimit(), f.getHavingClause(), f.getNullHandling(), f.getChainedParameters(),
                f.getKeywordArguments(), f.getExtraKeyword());
        NodeList<ValueExpression> arguments = new NodeList<>();
        if (f.getParameters() != null) {
            for (Object p : f.getParameters())
                arguments.add(expression((Expression) p));
        }
        // COUNT(*) has no parameters but sets isAllColumns; the wildcard added here is what
        // selectItem checks for.
        if (f.isAllColumns() && arguments.isEmpty())
            arguments.add(new WildcardExpression(null));
        return new FunctionCall(f.getName(), arguments);
    }

    private static InsertStatement insert(Insert ins) throws ApiException {
        // INSERT keeps only a table, a column list and a VALUES row or query. Upserts, SET-style
        // inserts, RETURNING, OUTPUT, conflict handling, modifiers, OVERWRITE, multi-table
        // inserts, partitions, DEFAULT VALUES and row aliases are refused.
        refuse(ins, ins.getWithItemsList(), ins.getDuplicateUpdateSets(), ins.getSetUpdateSets(), ins.getReturningClause(),
                ins.getOutputClause(), ins.getConflictAction(), ins.getConflictTarget(), ins.getModifierPriority(),
                ins.isModifierIgnore(), ins.isOverwrite(), ins.isOracleMultiInsert(), ins.getPartitions(),
                ins.isOnlyDefaultValues(), ins.getRowAlias());
        InsertStatement s = new InsertStatement(null);
        s.setTable(table(ins.getTable()));
        // A missing column list counts as empty.
        List<Column> columns = ins.getColumns() == null ? List.of() : ins.getColumns();
        if (ins.getSelect() instanceof Values) {
            ExpressionList<?> values = ((Values) ins.getSelect()).getExpressions();
            // One row, one value per named column.
            if (values.size() != columns.size() || values.stream().anyMatch(v -> v instanceof ExpressionList))
                throw unsupported(ins.getSelect());
            // INSERT INTO t (a, b) VALUES (1, 'x') gives assignments a = 1 and b = 'x'. A
            // multi-row VALUES holds ExpressionLists and is refused. So is VALUES without a column
            // list, since the counts then differ.
            for (int i = 0; i < values.size(); i++)
                s.getAssignments().add(new SqlExpression(column(columns.get(i)), expression((Expression) values.get(i))));
        } else {
            // INSERT ... SELECT keeps the query as the source and pairs each named column with a
            // null value, so the assignments carry only the target column names, in order.
            s.setSource(query(ins.getSelect()));
            for (Column c : columns)
                s.getAssignments().add(new SqlExpression(column(c), (ValueExpression) null));
        }
        return s;
    }

    private static UpdateStatement update(Update u) throws ApiException {
        // UPDATE keeps one table, its WHERE and its SET pairs; FROM, joins, ORDER BY, LIMIT,
        // RETURNING, OUTPUT and the other listed clauses are refused.
        refuse(u, u.getWithItemsList(), u.getFromItem(), u.getJoins(), u.getStartJoins(), u.getOrderByElements(),
                u.getLimit(), u.getReturningClause(), u.getOutputClause(), u.getModifierPriority(), u.isModifierIgnore(),
                u.getPreferringClause(), u.getForPortionClause());
        UpdateStatement s = new UpdateStatement(table(u.getTable()), expression(u.getWhere()));
        for (UpdateSet set : u.getUpdateSets()) {
            // Each SET item must pair one column with one value; a tuple form such as SET (a, b) =
            // (1, 2) is refused.
            if (set.getColumns().size() != 1 || set.getValues().size() != 1)
                throw unsupported(set);
            s.getAssignments().add(new SqlExpression(column(set.getColumns().get(0)), expression((Expression) set.getValues().get(0))));
        }
        return s;
    }

    /** Throws when any of the parts is present: set, true or a non-empty collection. */
    private static void refuse(Object node, Object... parts) throws ApiException {
        for (Object part : parts) {
            // A part counts as present unless it is null, Boolean.FALSE or an empty collection.
            // refuse(n, null, false, List.of()) passes, while refuse(n, true) or refuse(n,
            // someClause) throws for n. That is why conditions such as on.size() > 1 can be passed
            // as parts.
            if (part != null && !Boolean.FALSE.equals(part) && !(part instanceof Collection && ((Collection<?>) part).isEmpty()))
                throw unsupported(node);
        }
    }

    private static ApiException unsupported(Object node) {
        // The refused node is the argument for {0}, so the message shows the clause or statement
        // that was refused.
        return ErrorFactory.create("ParseException", "The SQL \"{0}\" is not supported.", node);
    }
}
