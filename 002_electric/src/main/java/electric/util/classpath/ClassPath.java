package electric.util.classpath;

import electric.util.Context;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Looks at the class path the virtual machine was started with.
 */
public final class ClassPath
{
	/**
	 * Returns the class path entry for the named jar, as written on the class path and ending in
	 * the jar name, or null if the jar is not on it. "lib/app.jar" is returned for
	 * "app.jar".
	 */
	public static String getJarPath( String jarName )
	{
		// An unset class path is read as empty, which gives null.
		String classPath = Context.getSystemProperty( "java.class.path", "" );
		StringTokenizer entries = new StringTokenizer( classPath, File.pathSeparator );
		while ( entries.hasMoreTokens() )
		{
			String entry = entries.nextToken();
			// The whole entry must match, or the name must follow a slash or the platform
			// separator, so "myapp.jar" does not match "app.jar".
			if ( entry.equals( jarName ) || entry.endsWith( "/" + jarName ) || entry.endsWith( File.separator + jarName ) )
				return entry;
		}

		return null;
	}
}
