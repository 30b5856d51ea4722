package LanneLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call such as COUNT(*) or UPPER(Name).
 */
public class FunctionCall extends ValueExpression {
    private static final String[] AGGREGATES = {"COUNT", "SUM", "AVG", "MIN", "MAX"};

    private final String name;
    private NodeList<ValueExpression> arguments;

    FunctionCall(String name, NodeList<ValueExpression> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getFunction() {
        return getName();
    }

    public NodeList<ValueExpression> getArguments() {
        return arguments;
    }

    public boolean isAggregate() {
        return ConnectorUtils.contains(AGGREGATES, name, true);
    }

    /**
     * Whether the call's argument is * (COUNT(*)). The * stands as the WildcardExpression argument,
     * which setArgument replaces, so no flag is kept.
     */
    public void setAllColumns(boolean allColumns) {
    }

    /** Makes argument the only argument. */
    public void setArgument(ValueExpression argument) {
        arguments = new NodeList<>();
        arguments.add(argument);
    }

    @Override
    public List<SqlNode> getChildren() {
        return new ArrayList<>(arguments);
    }

    /** The arguments are copied on change, so a copy of the call never changes the original's. */
    @Override
    public void replaceChild(SqlNode child, SqlNode replacement) {
        NodeList<ValueExpression> changed = new NodeList<>();
        for (ValueExpression argument : arguments)
            changed.add(argument == child ? (ValueExpression) replacement : argument);
        arguments = changed;
    }

    @Override
    public String toString() {
        return name + "(" + join(arguments) + ")";
    }
}
