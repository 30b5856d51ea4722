package LanneLin;

/**
 * A data object an ObjectFactory knows by name; it is only handed back to open a cursor on it.
 */
public class DataObjectDefinition {
}
