package LanneLin;

/**
 * Runs a mutation over the GraphQL API: the text begins with "mutation", the mutation's userErrors
 * are selected and, with the reply's errors, are where its error is read.
 */
public class GraphQLMutationOperation extends MutationOperation {

    public GraphQLMutationOperation() {
        pathBuilder = new GraphQLQueryBuilder("mutation");
    }

    @Override
    protected ResponseParser createResponseParser(GraphQLConnection conn) {
        return new ResponseParser();
    }

    @Override
    protected ErrorPaths createErrorPaths() throws ApiException {
        pathBuilder.addField("/" + mutationName + "/userErrors/field");
        pathBuilder.addField("/" + mutationName + "/userErrors/message");
        return ShopifyApiHelper.errorPathsWith(new String[]{"/json/data/" + mutationName + "/userErrors/message"});
    }
}
