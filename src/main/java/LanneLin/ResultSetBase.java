package LanneLin;

import java.util.Hashtable;

/**
 * The rows that answer a SELECT, read by column: initialize takes the query's select items as the
 * columns and its FROM table as the default table. rowIndex is the current row, -1 before the
 * first.
 */
public abstract class ResultSetBase {

    protected final BaseConnection connection;
    protected final SqlStatement statement;
    protected NodeList<SqlExpression> columns;
    protected TableName defaultTable;
    protected int rowIndex = -1;
    protected boolean closed;

    protected ResultSetBase(BaseConnection connection, SqlStatement statement) {
        this.connection = connection;
        this.statement = statement;
    }

    /** Takes the columns from the query; the variables are the host's values bound to the query. */
    public void initialize(Hashtable<String, Variable> variables) throws Exception {
        SelectQuery select = statement.getSelect();
        columns = select == null ? null : select.getColumns();
        defaultTable = select == null ? null : select.getFrom();
    }

    abstract void resetRows(Object rows) throws Exception;

    public abstract int getRowCount();

    protected abstract String getStringValue(int column) throws Exception;

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public boolean hasNext() throws Exception {
        return rowIndex + 1 < getRowCount();
    }

    public boolean hasPrevious() throws Exception {
        return rowIndex > 0;
    }

    public abstract Object saveState();

    /** Goes back before the first row; a subclass first puts back what it saved. */
    public void restoreState(Object state) {
        rowIndex = -1;
    }

    public void closeResults() throws Exception {
        closed = true;
    }
}
