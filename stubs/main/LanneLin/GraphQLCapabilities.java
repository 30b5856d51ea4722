package LanneLin;

/**
 * Stand-in for the host SQL engine's capability set of the GraphQL schemas, which the schema
 * settings name by class (ShopifySchemaConfig); the engine is not here, so it is never made.
 */
public class GraphQLCapabilities {
}
