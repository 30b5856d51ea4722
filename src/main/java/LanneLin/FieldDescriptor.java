package LanneLin;

/**
 * Plain data holder with package-visible fields and no behaviour.
 */
class FieldDescriptor {
	String name;
	FieldType type;
	int index, length;
	String defaultValue;
	FieldContainer owner;
	String comment;
}
