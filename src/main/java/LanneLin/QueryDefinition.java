package LanneLin;

/**
 * A query the host engine runs with a context: its name and its execution.
 */
public interface QueryDefinition {

    String getName();

    void execute(ExecutionContext context) throws ApiException;
}
