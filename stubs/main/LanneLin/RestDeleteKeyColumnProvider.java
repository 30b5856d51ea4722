package LanneLin;

/**
 * Stand-in for the host SQL engine's provider of the key columns of REST DELETE statements, which
 * the schema settings name by class (ShopifySchemaConfig); the engine is not here, so it is never
 * made.
 */
public class RestDeleteKeyColumnProvider {
}
