package electric.util;

/**
 * Names of Java classes as they are written in source: an array of String
 * is java.lang.String[] rather than [Ljava.lang.String;.
 */

public final class JavaNames
{
	public static String getJavaName( Class type )
	{
		if ( !type.isArray() )
			return type.getName();

		// Recurses once per dimension: int[][] gives int[] and then int, so "int[][]".
		return getJavaName( type.getComponentType() ) + "[]";
	}
}
