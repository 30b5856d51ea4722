/*
 * Walks a value expression, descending into both sides of binary expressions and handing every
 * other node to a child visitor. It then rewrites an aggregate function call whose single argument
 * is a wildcard so that it takes the constant 1 instead.
 */
package LanneLin;

import java.util.List;

final class ConstantReplacingVisitor extends SqlVisitor<ValueExpression>
{
	private static final TypedValue ONE = new TypedValue(
		new Token(DataType.NUMBER, "1"));

	public ConstantReplacingVisitor(final SqlVisitor parent,
		final List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(final ValueExpression node, final SqlStatement statement)
		throws Exception
	{
		if (node instanceof BinaryExpression)
		{
			visit(((BinaryExpression) node).getLeft(), statement);
			visit(((BinaryExpression) node).getRight(), statement);
			// Binary nodes return here, so they are never passed to ChildVisitor themselves, only
			// their operands are.
			return;
		}

		node.accept(new ChildVisitor(this,
				errors, statement));
	
		if (!(node instanceof FunctionCall))
			return;
		final FunctionCall call = (FunctionCall)node;
		if (call.getFunction() == null)
			return;

		// a lone wildcard argument is replaced by the constant 1
		if (call.isAggregate() && call.getArguments().size() == 1 && call.getArguments().get(0) instanceof WildcardExpression) {
			// The all-columns flag is cleared before the argument swap, so the call no longer
			// stands for the wildcard form.
			call.setAllColumns(false);
			call.setArgument(ONE);
		}
	}
}
