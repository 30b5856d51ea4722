package LanneLin;

import java.util.List;

final class ConstantReplacingVisitor extends SqlVisitor<ValueExpression>
{
	private static final TypedValue ONE = new TypedValue(
		new Token(DataType.NUMBER, "1"));

	public ConstantReplacingVisitor(final SqlVisitor parent,
		final List<Exception> ex)
	{
		super(parent, ex);
	}

	@Override
	public void visit(final ValueExpression node, final SqlStatement params)
		throws Exception
	{
		if (node instanceof BinaryExpression)
		{
			visit(((BinaryExpression) node).getLeft(), params);
			visit(((BinaryExpression) node).getRight(), params);
			return;
		}

		node.accept(new ChildVisitor(this,
				errors, params));
	
		if (!(node instanceof FunctionCall))
			return;
		final FunctionCall op = (FunctionCall)node;
		if (op.getFunction() == null)
			return;

		// a lone wildcard argument is replaced by the constant 1
		if (op.isAggregate() && op.getArguments().size() == 1 && op.getArguments().get(0) instanceof WildcardExpression) {
			op.setAllColumns(false);
			op.setArgument(ONE);
		}
	}
}
