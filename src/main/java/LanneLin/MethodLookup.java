package LanneLin;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Finds a public method of targetClass by name and argument count, caching each hit under the key
 * name:count.
 */
class MethodLookup
{
	public Class targetClass;

	private Hashtable cache = null;
	
	/**
	 * A leading ExecutionContext parameter is excluded from the count, and the first match in
	 * getMethods order wins. Misses are not cached, and a null targetClass returns null.
	 */
	public Method findMethod(String methodName, String[] types)
	{
		if (this.cache == null)
		{
			this.cache = new Hashtable();
		}
		if (this.targetClass == null)
		{
			return null;
		}
		String key = methodName + ":" + types.length;
		if (this.cache.containsKey(key))
		{
			return (Method)this.cache.get(key);
		}
		Method[] methods = this.targetClass.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];
			if (method.getName().equals(methodName))
			{
				Class[] parameters = method.getParameterTypes();
				int pcount = parameters.length;
				// a leading context parameter is not counted
				if (parameters.length >= 1 && parameters[0].equals(ExecutionContext.class))
				{
					pcount--;
				}
				if (pcount == types.length)
				{
					this.cache.put(key, method);
					return method;
				}
			}
		}
		return null;
	}
}
