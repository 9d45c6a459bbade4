package electric.util.reflect;

import electric.util.javaparser.JavaInterface;

import java.lang.reflect.Method;

/**
 * Finds the source declaration of a method, for its argument names and comment.
 */
public final class MethodFinder
{
	/**
	 * Returns the declaration of the method in the source of its declaring class, or null when
	 * that source cannot be found.
	 */
	public static JavaMethod getMethod( Method method )
	{
		// Only the declaring class is searched, so an inherited method is found in the source of
		// the class that declares it.
		JavaInterface javaInterface = JavaInterface.getInterface( method.getDeclaringClass() );
		return javaInterface == null ? null : javaInterface.getMethod( method );
	}
}
