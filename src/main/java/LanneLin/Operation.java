package LanneLin;

/**
 * An operation the host engine runs with a context (a table write, a stored procedure).
 */
public interface Operation extends QueryDefinition {
}
