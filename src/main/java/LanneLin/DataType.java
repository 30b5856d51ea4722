package LanneLin;

/**
 * The type of a literal value in a statement.
 */
public enum DataType {
    DATETIME, NUMBER, STRING, NULL
}
