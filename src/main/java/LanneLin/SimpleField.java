/*
 * A field descriptor built from only a name and a type, passing null as the first argument.
 */
package LanneLin;

final class SimpleField extends FieldDescriptor
{
	public SimpleField(final String name, final FieldType type)
	{
		super(null, name, type);
	}
}
