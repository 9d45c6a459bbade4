package electric.util.reflect;

import electric.util.Value;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes methods on a target object and returns the result as a Value, Value.NULL for a void
 * method. A Class target stands for a static call on that class. Exceptions thrown by the method
 * are rethrown unwrapped.
 */
public final class Invocation
{
	public static Value invoke( Object target, Method method, Object[] args ) throws Throwable
	{
		try
		{
			Object result = method.invoke( target, args );
			// A void method gives Value.NULL, while a method returning null gives a Value holding
			// null, so the two can be told apart.
			return (method.getReturnType() == void.class) ? Value.NULL : new Value( result );
		}
		catch ( InvocationTargetException exception )
		{
			throw exception.getTargetException();
		}
	}

	/**
	 * Looks up the public method with exactly these parameter types.
	 */
	public static Value invoke( Object target, String methodName, Object[] args, Class[] parameterTypes ) throws Throwable
	{
		// A Class target is searched as the class itself, so its static methods are found rather
		// than the methods of Class.
		Class theClass = (target instanceof Class) ? (Class) target : target.getClass();
		return invoke( target, theClass.getMethod( methodName, parameterTypes ), args );
	}

	/**
	 * Looks up the method by name and argument count, and converts each string to its parameter type.
	 */
	public static Value invoke( Object target, String methodName, String[] args ) throws Throwable
	{
		return new Value( Reflect.invoke( target, methodName, args ) );
	}
}
