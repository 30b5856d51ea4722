package LanneLin;

/**
 * Marks the connection a query builder is created for.
 */
public interface ProviderContext {
}
