package LanneLin;

/**
 * The SQL a schema family can send to the API: the REST or the GraphQL criteria.
 */
public enum SqlCapabilityCriteria {
    REST_CRITERIA, GRAPHQL_CRITERIA
}
