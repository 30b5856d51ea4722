package LanneLin;

/**
 * Optional abilities a REST query builder may report; the Shopify builder reports none.
 */
public enum QueryFeature {
}
