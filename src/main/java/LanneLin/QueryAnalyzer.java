package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides, for the host's query evaluator, which parts of a statement one REST request serves:
 * analyze sets up the request (initialize) and runs it once over the statement, which applies
 * its filters; then it offers each select item, a function call to handleCountFunction and
 * anything else to checkSelectItem. What is not served is marked
 * unsupported, for the engine to compute over the rows. buildResourcePolicy tells how filters on
 * a column of a table are restricted.
 */
public abstract class QueryAnalyzer {

    protected RestQueryBuilder query;
    protected BaseConnection connection;
    protected ParsedQuery context;
    private SupportLevel supportLevel = SupportLevel.Full;
    private final List<Object> unsupported = new ArrayList<Object>();

    public abstract void initialize();

    public SupportLevel analyze(BaseConnection connection, ParsedQuery context, TableInfo metadata) throws ApiException {
        this.connection = connection;
        this.context = context;
        initialize();
        if (query != null) {
            query.setStatement(context.getStatement());
            query.setMetadata(metadata);
            query.setOperation(context.getType());
            query.run();
            // A WHERE term the request does not send is left to the engine.
            if (!query.getPostFilters().isEmpty()) {
                markUnsupportedClause(ClauseType.Where);
                setSupportLevel(SupportLevel.Partial);
            }
        }
        for (SqlExpression item : context.getStatement().getColumns()) {
            ValueExpression expression = item.getExpression();
            if (!(expression instanceof FunctionCall ? handleCountFunction(expression) : checkSelectItem(expression))) {
                markUnsupported(item, ClauseType.SelectListItem);
                setSupportLevel(SupportLevel.Partial);
            }
        }
        return supportLevel;
    }

    /** The policy of filters on the column: none by default. */
    protected Object buildResourcePolicy(TableName table, String column) {
        return new RestrictionPolicy(RestrictionPolicy.PolicyLevel.None, -1);
    }

    /** Whether the request serves the function call; by default it serves none. */
    protected boolean handleCountFunction(SelectItem call) {
        return false;
    }

    /** Whether the request serves the item: * or a column of the table. */
    protected boolean checkSelectItem(ValueExpression item) {
        return item instanceof WildcardExpression || (item instanceof ColumnReference && query != null
                && query.metadata != null && query.metadata.getColumn(((ColumnReference) item).getColumnName()) != null);
    }

    protected void markUnsupported(Object node, ClauseType clause) {
        unsupported.add(node);
    }

    protected void markUnsupportedClause(ClauseType clause) {
        unsupported.add(clause);
    }

    protected void setSupportLevel(SupportLevel level) {
        supportLevel = level;
    }

    /** The items and clauses marked unsupported. */
    public List<Object> getUnsupported() {
        return unsupported;
    }
}
