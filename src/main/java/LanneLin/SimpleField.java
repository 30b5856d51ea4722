package LanneLin;

final class SimpleField extends FieldDefinition
{
	public SimpleField(final String name, final FieldType f)
	{
		super(null, name, f);
	}
}
