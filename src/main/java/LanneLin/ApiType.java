package LanneLin;

/**
 * The Shopify API a request goes through.
 */
public enum ApiType {
    Rest, GraphQL
}
