/*
 * A Tuple built from exactly two objects, with its arity set to two.
 */
package LanneLin;

public class OrderedPair extends Tuple
{
    public OrderedPair(Object object1, Object object2)
    {
        super(object1, object2);
        setArity(2);
    }
}
