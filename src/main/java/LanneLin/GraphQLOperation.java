package LanneLin;

import java.util.Hashtable;

/**
 * A GraphQL mutation that a subclass builds from the context's inputs: its hooks declare and set
 * the variables (defineVariables, also named addMergeInputs) and select the result fields
 * (defineResultFields, also named configureResponse). execute posts it with userErrors selected and
 * throws the reply's errors and userErrors. The reply is then handed to the subclass's result
 * parser, which finds it in the output record; without one, each element at the result path
 * becomes a row of the mapped columns.
 */
public abstract class GraphQLOperation implements Operation {

    /** The inputs of the running context. */
    protected DataRecord parameters;
    protected DataRecord inputs;
    protected GraphQLConnection owner;
    private String operationName;
    private final GraphQLQueryBuilder query = new GraphQLQueryBuilder("mutation");
    private final JsonBuilder variables = new JsonBuilder();
    private final Hashtable<String, String> results = new Hashtable<String, String>();
    private String resultPath = "/json";

    public GraphQLOperation(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    @Override
    public String getName() {
        return operationName;
    }

    /** Declares $name of the type and passes it to the mutation as name. */
    protected void declareVariable(String name, String type) {
        query.addArgument("/", "$" + name, type);
        query.addArgument("/" + operationName, name, "$" + name);
    }

    /** Sets the variable value at path, e.g. "a[0]/b" (null sets JSON null). */
    protected void setVariable(String path, String value, JsonValueType type) throws ApiException {
        variables.put("/json/variables/" + path, value, type);
    }

    /** Selects the field at path under the mutation, e.g. "fulfillmentOrder/id". */
    protected void addSelection(String path) {
        query.addField("/" + operationName + "/" + path);
    }

    protected void addResultField(String path) {
        addSelection(path);
    }

    /** The path of the reply whose elements are the result rows, e.g. "json/data/m/items". */
    protected void setResultPath(String path) {
        resultPath = "/" + path;
    }

    /** Gives the value at the reply path, under the result path, to the column. */
    protected void mapResult(String path, String column) {
        results.put("/" + path, column);
    }

    protected void defineVariables() throws ApiException {
        addMergeInputs();
    }

    protected void addMergeInputs() throws ApiException {
    }

    protected void defineResultFields() throws ApiException {
        configureResponse();
    }

    protected void configureResponse() throws ApiException {
    }

    protected ResponseCallback createResultParser() {
        return null;
    }

    @Override
    public void execute(ExecutionContext context) throws ApiException {
        parameters = inputs = context.getParameters();
        owner = context.getObject("connection");
        defineVariables();
        defineResultFields();
        addSelection("userErrors/field");
        addSelection("userErrors/message");
        variables.put("/json/query", query.toString(), JsonValueType.TEXT);

        MutationRequest request = new MutationRequest(context);
        request.setBindings(results);
        request.setDataPath(resultPath);
        request.setErrorPaths(ShopifyApiHelper.errorPathsWith(new String[]{"/json/data/" + operationName + "/userErrors/message"}));
        RequestExecutor executor = new RequestExecutor(new ResponseParser(), request);
        executor.setBody(variables.toString());
        executor.run();
        ApiException error = request.getErrorPaths().extractError();
        if (error != null)
            throw error;
        ResponseCallback parser = createResultParser();
        if (parser != null)
            parser.onComplete(context);
    }
}
