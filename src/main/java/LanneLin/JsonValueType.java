package LanneLin;

/**
 * How a value put at a JSON path is written.
 */
public enum JsonValueType {
    STRING, TEXT, INT, BOOLEAN, ID, OBJECT, ARRAY, LIST, RAW
}
