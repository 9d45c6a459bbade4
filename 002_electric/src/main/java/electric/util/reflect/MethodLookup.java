package electric.util.reflect;

import java.lang.reflect.Method;

/**
 * Finds a public method by name and argument count.
 */
public final class MethodLookup
{
	/**
	 * Returns the one public method of the class with this name and number of parameters.
	 * @throws NoSuchMethodException if there is none
	 * @throws MethodAmbiguityException if there are several
	 */
	public static Method getMethod( Class theClass, String methodName, int argCount ) throws NoSuchMethodException
	{
		Method[] methods = theClass.getMethods();
		Method found = null;

		for ( int i = 0; i < methods.length; i++ )
		{
			// Bridge methods are skipped, so a generic override and its bridge count as one
			// method.
			if ( methods[ i ].isBridge() || !methods[ i ].getName().equals( methodName ) || methods[ i ].getParameterTypes().length != argCount )
				continue;

			// Overloads with the same count are ambiguous even when their parameter types would
			// tell them apart.
			if ( found != null )
				throw new MethodAmbiguityException( "more than one method " + methodName + " with " + argCount + " arguments in " + theClass.getName() );

			found = methods[ i ];
		}

		if ( found == null )
			throw new NoSuchMethodException( "no method " + methodName + " with " + argCount + " arguments in " + theClass.getName() );

		return found;
	}
}
