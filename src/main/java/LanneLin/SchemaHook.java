package LanneLin;

/**
 * A step run when a connection's schema is loaded.
 */
public interface SchemaHook {

    void run(SchemaContext context) throws ApiException;

    String getDescription();
}
