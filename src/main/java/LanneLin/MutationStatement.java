package LanneLin;

/**
 * A GraphQL mutation to run: its name and its parameters, the inputs (arguments, direction 1) and
 * the returned fields (direction 4), in the order added.
 */
public class MutationStatement {

    private final String name;
    private final ParameterList parameters = new ParameterList();

    public MutationStatement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ParameterList getParameters() {
        return parameters;
    }

    public void addArgument(ParameterInfo argument) {
        parameters.add(argument);
    }

    public void addInput(ParameterInfo argument) {
        addArgument(argument);
    }

    public void addField(ParameterInfo field) {
        parameters.add(field);
    }

    public void addOutput(ParameterInfo field) {
        addField(field);
    }
}
