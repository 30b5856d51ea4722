package LanneLin;

/**
 * The type of a FieldDescriptor.
 */
class FieldType {
}
