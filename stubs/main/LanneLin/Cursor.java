package LanneLin;

import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Stand-in for the host query engine's cursor: it moves over a list of ResultNodes held in
 * memory. state is the engine's operation state: the stack of OperationFrames (innermost on top)
 * and the QueryOperations by name.
 */
public class Cursor {

    public final State state = new State();
    private final List<ResultNode> rows;
    private int index = -1;
    private int maxRows = -1;
    private boolean closed;

    public Cursor(List<ResultNode> rows) {
        this.rows = rows;
    }

    /** The row the cursor stands on; null before the first. */
    public ResultNode getCurrent() {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    public ResultNode getRequest() {
        return getCurrent();
    }

    /**
     * Moves to the next row. Past the last row, or past maxRows rows (-1: no limit), it answers
     * false and closes. The wait (ms) is for rows still arriving, which a list has none of.
     */
    public boolean next(int wait) {
        if (closed || ++index >= rows.size() || maxRows >= 0 && index >= maxRows)
            closed = true;
        return !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Rows per fetch from the engine; the rows here are all in memory. */
    public void setFetchSize(int fetchSize) {
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /** The data source streamed rows go to; the rows here do not stream. */
    public void attachSource(StreamingDataSource source) {
    }

    public static class State {
        public final Stack operationStack = new Stack();
        public final Hashtable operations = new Hashtable();
    }
}
