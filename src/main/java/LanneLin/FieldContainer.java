package LanneLin;

/**
 * What a FieldDescriptor belongs to.
 */
class FieldContainer {
}
