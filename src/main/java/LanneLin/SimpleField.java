package LanneLin;

final class SimpleField extends FieldDescriptor
{
	public SimpleField(final String name, final FieldType f)
	{
		super(null, name, f);
	}
}
