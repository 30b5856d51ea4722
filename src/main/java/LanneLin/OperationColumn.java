package LanneLin;

/**
 * An output column of a query operation: its name, its alias and its type name.
 */
public class OperationColumn {

    public String name;
    public String alias;
    public String type;

    public OperationColumn(String name, String alias, String type) {
        this.name = name;
        this.alias = alias;
        this.type = type;
    }
}
