package LanneLin;

/**
 * A table column as a mutation argument or returned field: the column, the value given to it,
 * the argument it goes in with its input type, its path inside the argument (relative path) and
 * its path in the mutation's result (resolve path).
 */
public class ArgumentValue {

    private final ColumnInfo column;
    private final String value;
    private String argumentName;
    private String inputType;
    private String relativePath;
    private String resolvePath;

    public ArgumentValue(ColumnInfo column, String value) {
        this.column = column;
        this.value = value;
    }

    public ColumnInfo getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    /** The name of the parameter the value is passed in: the column's name. */
    public String getParameterName() {
        return column.getName();
    }

    /** The table the column belongs to ("table" attribute). */
    public String getParentName() {
        return column.getAttribute("table");
    }

    public String getArgumentName() {
        return argumentName;
    }

    public String getInputType() {
        return inputType;
    }

    public void setArgument(String argumentName, String inputType) {
        this.argumentName = argumentName;
        this.inputType = inputType;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getResolvePath() {
        return resolvePath;
    }

    public void setPaths(String relativePath, String resolvePath) {
        this.relativePath = relativePath;
        this.resolvePath = resolvePath;
    }

    public String getAttribute(String name) {
        return column.getAttribute(name);
    }
}
