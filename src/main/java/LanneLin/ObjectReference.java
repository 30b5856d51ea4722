package LanneLin;

/**
 * A reference to a nested object of a row, by name.
 */
public class ObjectReference extends ValueExpression {

    private final String name;

    public ObjectReference(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
