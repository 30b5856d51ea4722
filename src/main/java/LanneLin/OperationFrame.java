package LanneLin;

/**
 * A frame of a cursor's operation stack: the operation it runs.
 */
public class OperationFrame {

    private final QueryOperation operation;

    public OperationFrame(QueryOperation operation) {
        this.operation = operation;
    }

    public QueryOperation getOperation() {
        return operation;
    }
}
