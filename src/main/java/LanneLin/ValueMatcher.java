/*
 * Declares a match test for one value and for a list.
 */
package LanneLin;

import java.util.List;

public interface ValueMatcher
{
	boolean matches(Object value);
	
	boolean matchesAll(List<Object> values);
}
