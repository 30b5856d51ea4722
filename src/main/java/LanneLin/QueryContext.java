package LanneLin;

/**
 * The context a GraphQL query is built and paged in: the operation's context, its connection and
 * the state kept for it between page calls.
 */
public class QueryContext {

    private final ExecutionContext context;

    public QueryContext(ExecutionContext context) {
        this.context = context;
    }

    public ExecutionContext getContext() {
        return context;
    }

    public GraphQLConnection getConnection() {
        return context.getObject("connection");
    }

    public StateStore getState() {
        return getConnection().getStore();
    }
}
