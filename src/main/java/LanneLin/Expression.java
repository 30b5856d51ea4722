/*
 * Parses an infix expression string into a tree of operand and operation nodes, and evaluates a
 * tree to a string. parse runs a two-stack precedence pass: operand tokens become nodes on one
 * stack while operator codes wait on the other, and each applied operator replaces its operands
 * with a UnaryOperation or BinaryOperation node. An operator code's tens digit is its binding
 * group, lower groups binding tighter; 1 and 2 are the parentheses. The root keeps the code of the
 * operator applied last, which evaluate uses to choose between a boolean and a numeric result.
 */
package LanneLin;

import java.util.Stack;

/**
 * Represents an expression in a simplest form that could be evaluated to a value.
 */
public abstract class Expression
{
	protected int flags = 0;
	/**
	 * Operator code of the last operator applied by parse, kept on the root node; stays -1 for an
	 * expression without operators.
	 */
	int index = -1;
	
	protected Expression(int flags)
	{
		this.flags = flags;
	}
	
	public static final Expression parse(String str) throws ExpressionException
	{
		return parse(str, 0);
	}
	
	public static final Expression parse(String str, int flags) throws ExpressionException
	{
		if (ConnectorUtils.isEmpty(str))
		{
			// An empty string yields null rather than an exception, so callers must handle a null
			// result.
			return null;
		}
		
		int lastIndex = -1;
		Stack<Object> operands = new Stack<Object>();
		Stack<Integer> stack = new Stack<Integer>();
		
		// 100000 is above every operator code, so the precedence loops stop at it and the final
		// loop knows the stack is spent.
		stack.push(100000);
		
		int lstOpIndex = 100000;
		int prevTokenType = -1;

		ExpressionTokenizer tokenizer = new ExpressionTokenizer(str, flags);
		
		try
		{
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				int tokenType = tokenizer.getTokenType();
				
				switch (tokenType)
				{
				// operator
				case 1:
					lstOpIndex = operatorCode(token, prevTokenType, lstOpIndex);
					
					if (lstOpIndex > 10)
					{
						// Pending codes from 11 up to opIndex minus 1 are applied; e.g. '+' is 41
						// and gives opIndex 50, so a pending '*' (31) or binary '-' (42) is
						// applied first, which makes operators of one group left-associative.
						int opIndex = (lstOpIndex / 10 + 1) * 10;
						
						if (opIndex == 20)
						{
							// Unary codes 11 to 13 give 20, turned into 10 so the loop below
							// cannot pop anything: a prefix operator waits for its operand instead
							// of applying what is pending.
							opIndex = 10;
						}
						
						int op;

						while ((op = popIndex(stack)) < opIndex && op > 10)
						{
							pushOperation(operands, op, flags);
						}

						// The code that stopped the loop was already popped by its test and must
						// go back before the new operator is pushed.
						stack.push(op);
						stack.push(lstOpIndex);
					}
					else if (lstOpIndex == 1)
					{
						stack.push(lstOpIndex);
					}
					else if (lstOpIndex == 2)
					{
						int op;

						// Applies everything above the matching '(' (code 1), which the test pops
						// and leaves off the stack.
						while ((op = popIndex(stack)) > 10)
						{
							lastIndex = op;
							pushOperation(operands, op, flags);
						}
					}
					
					break;
				// string operand
				case 2:
					operands.push(new StringOperand(tokenizer.getPosition(), token, flags));
					break;
				// number operand
				case 3:
					operands.push(new NumberOperand(tokenizer.getPosition(), token, flags));
					break;
				default:
					throw new ExpressionException(tokenizer.getPosition(), "Unknown token: " + token + ".");
				}
				
				prevTokenType = tokenizer.getTokenType();
			}
			
			int op;
			
			// Applies the rest from the top down, so the lowest-binding operator is applied last
			// and becomes the root: 'a < b + 1' applies + (41), then < (51), leaving index 51.
			while ((op = popIndex(stack)) < 100000)
			{
				lastIndex = op;
				pushOperation(operands, op, flags);
			}
		}
		catch (ExpressionException qe)
		{
			if (qe.getPosition() == -1)
			{
				qe.setPosition(tokenizer.getPosition());
			}
			
			throw qe;
		}
		catch (Exception e)
		{
			throw new ExpressionException(tokenizer.getPosition(), ConnectorUtils.getMessage(e));
		}
		
		// Leftover operands, as in '1 2', leave more than one node on the stack.
		if (operands.size() != 1)
		{
			throw new ExpressionException(-1, "Invalid expression");
		}
		
		Expression exp = (Expression)operands.pop();
		exp.index = lastIndex;
		
		return exp;
	}
	
	/**
	 * Evaluates the expression with the given parameters.
	 * 
	 * @param parameters
	 * 		  An array with all the parameter values.
	 * 
	 * @return The expression result.
	 * 
	 * @throws ExpressionException Exception.
	 */
	public String evaluate(String[] parameters) throws ExpressionException
	{
		Object result = evaluateValues(parameters);

		// evaluateValues must return non-null, since equals is called on its result; the '#Error!'
		// marker becomes an exception positioned at getPriority().
		if (result.equals("#Error!"))
		{
			throw new ExpressionException(getPriority(), "Unable to evaluate the expr. Index: " + getPriority() + ".");
		}
		
		if (isTextMode() && !isNumber(result))
		{
			return result.toString();
		}

		// A result that is neither Double nor Integer becomes NaN here.
		double res = toDouble(result);
		
		// Roots that are comparisons, '!', '&&' or '||' print a numeric result as 'true' when
		// above zero and 'false' otherwise; every other numeric result goes through formatNumber.
		if (isNumber(result) && (index == 51 || index == 52 || index == 53 || index == 54 || 
			index == 61 || index == 62 || index == 101 || index == 111 || index == 12 ||
			index == 63 || index == 64))
		{
			return res > 0 ? "true" : "false";
		}
		
		return ConnectorUtils.formatNumber(res);
	}

	/**
	 * Get the priority of the expression.
	 * 
	 * @return The priority of the expression.
	 */
	public abstract int getPriority();
	
	/**
	 * Evaluates the expression.
	 * 
	 * @return The expression result.
	 */
	protected abstract Object evaluateValues(String[] parameters) throws ExpressionException;
	
	protected boolean isTextMode()
	{
		return (flags & 1) == 1;
	}
	
	protected boolean isCaseInsensitive()
	{
		return (flags & 2) == 2;
	}
	
	private static int popIndex(Stack<Integer> stack)
	{
		return stack.pop();
	}
	
	private static int operatorCode(String op, int prevTokenType, int lastOpIndex) throws ExpressionException
	{
		if (op.equals("("))
			return 1;
		if (op.equals(")"))
			return 2;
		// A minus after an operand or after ")" is binary, otherwise unary
		if (op.equals("-") || op.equals("\u2212"))
			return prevTokenType < 2 &&
				lastOpIndex != 2 ? 11 : 42;
		if (op.equals("!"))
			return 12;
		if (op.equals("~"))
			return 13;
		if (op.equals("**"))
			return 21;
		if (op.equals("*"))
			return 31;
		if (op.equals("/"))
			return 32;
		if (op.equals("%"))
			return 33;
		if (op.equals("\\"))
			return 34;
		if (op.equals("+"))
			return 41;
		if (op.equals("<"))
			return 51;
		if (op.equals("<="))
			return 52;
		if (op.equals(">="))
			return 53;
		if (op.equals(">"))
			return 54;
		if (op.equals("=="))
			return 61;
		if (op.equals("!="))
			return 62;
		if (op.equals("=~"))
			return 63;
		if (op.equals("=#"))
			return 64;
		if (op.equals("&"))
			return 71;
		if (op.equals("^"))
			return 81;
		if (op.equals("|"))
			return 91;
		if (op.equals("&&"))
			return 101;
		if (op.equals("||"))
			return 111;

		throw new ExpressionException(-1, "Cannot parse operator: " + op + ".");
	}
	
	/**
	 * Used only to name operators in error messages; codes 11 and 42 both read '-'.
	 */
	private static String operatorName(int index) throws ExpressionException
	{
		switch (index)
		{
		case 1:
			return "(";
		case 2:
			return ")";
		case 11:
			return "-";
		case 12:
			return "!";
		case 13:
			return "~";
		case 21:
			return "**";
		case 31:
			return "*";
		case 32:
			return "/";
		case 33:
			return "%";
		case 34:
			return "\\";
		case 41:
			return "+";
		case 42:
			return "-";
		case 51:
			return "<";
		case 52:
			return "<=";
		case 53:
			return ">=";
		case 54:
			return ">";
		case 61:
			return "==";
		case 62:
			return "!=";
		case 63:
			return "=~";
		case 64:
			return "=#";
		case 71:
			return "&";
		case 81:
			return "^";
		case 91:
			return "|";
		case 101:
			return "&&";
		case 111:
			return "||";
		}

		throw new ExpressionException(-1, "Unknown operator index.");
	}
	
	/**
	 * The top operand was pushed last, so it is the right-hand one and is passed to
	 * BinaryOperation before the left; unary codes take it alone. Too few operands, as in '1 +',
	 * raise an error naming the operator.
	 */
	private static void pushOperation(Stack<Object> operands, int index, int flags) throws ExpressionException
	{
		if (operands.size() < 1)
		{
			throw new ExpressionException(-1, "Missing operands for " + operatorName(index) + ".");
		}
		
		Expression right = (Expression) operands.pop();
		
		if (index == 11 || index == 12 || index == 13)
		{
			operands.push(new UnaryOperation(index, right, flags));
		}
		else
		{
			if (operands.size() < 1)
			{
				throw new ExpressionException(-1, "Missing operands for " + operatorName(index) + ".");
			}
			
			Expression left = (Expression) operands.pop();
			operands.push(new BinaryOperation(index, right, left, flags));
		}
	}
	
	/**
	 * Only Double and Integer count as numbers; other numeric types such as Long do not.
	 */
	protected static boolean isNumber(Object o)
	{
		return o instanceof Double || o instanceof Integer;
	}
	
	protected static double toDouble(Object o)
	{
		if (o instanceof Double)
		{
			return (Double)o;
		}
		else if (o instanceof Integer)
		{
			return ((Integer)o).doubleValue();
		}
		return Double.NaN;
	}
}
