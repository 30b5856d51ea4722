/*
 * Package-visible holder of a field's name, type, position, length, default value, comment and
 * owner.
 */
package LanneLin;

class FieldDescriptor {
	String name;
	FieldType type;
	int index, length;
	String defaultValue;
	FieldContainer owner;
	String comment;

	FieldDescriptor() {
	}

	FieldDescriptor(FieldContainer owner, String name, FieldType type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
	}
}
