/*
 * Collects values and operation context while a cursor walks a result. onValue stores a copy of
 * each value it receives in results. onStart keeps the first cursor node it sees as result. It
 * then picks currentOperation from the top of the cursor's operation stack, or by the _opname
 * attribute of result when that stack is empty.
 */
package LanneLin;

import java.util.Hashtable;
import java.util.Vector;

class ResultCollector implements CursorVisitor {

    private Vector results =
            new Vector();
    private StringBuffer buffer =
            new StringBuffer();

    private EvaluationContext context =
            new EvaluationContext();
    private Hashtable cursorMap =
            new Hashtable();
    private QueryOperation currentOperation = null;
    public ResultNode result =
            null;

    @Override
    public void onValue(Cursor cursor, ResultNode value) throws ApiException {
        results.add(ResultNode.copy(value, false));
    }

    @Override
    public void onStart(Cursor cursor) throws ApiException {
        // Only the first onStart sets result, so each later _opname lookup still reads that first
        // node.
        if (result == null) {
            result = cursor.getCurrent();
        }

        if (cursor.state.operationStack.size() > 0) {

            OperationFrame frame = (OperationFrame) cursor.state.operationStack.peek();
            // A null frame on top of the stack leaves currentOperation as it was.
            if (frame != null) {
                currentOperation = frame.getOperation();
            }
        } else {
            String opName = result.getAttribute("_opname", false);
            if (opName != null) {
                currentOperation =
                        (QueryOperation) cursor.state.operations.get(opName);
            }
        }
    }

}
