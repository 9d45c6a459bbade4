package electric.util.classloader;

import electric.util.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Hashtable;

/**
 * Loads classes and resources. The class loader used is the one published on the thread
 * Context as "classLoader", else the one set with setClassLoader, else the loader of this class.
 */
public final class ClassLoaders
{
	/**
	 * Class.forName cannot load primitive names such as "int", so they are looked up here first;
	 * void is included too.
	 */
	private static final Hashtable primitives = new Hashtable();
	private static ClassLoader classLoader;

	static
	{
		Class[] types = { boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class };
		for ( int i = 0; i < types.length; i++ )
			primitives.put( types[ i ].getName(), types[ i ] );
	}

	public static ClassLoader getClassLoader()
	{
		// A loader published on the thread's context takes precedence over the one set with
		// setClassLoader. A property that is not a ClassLoader is ignored.
		Object loader = Context.thread().getProperty( "classLoader" );
		if ( loader instanceof ClassLoader )
			return (ClassLoader) loader;

		if ( classLoader != null )
			return classLoader;

		return ClassLoaders.class.getClassLoader();
	}

	public static void setClassLoader( ClassLoader loader )
	{
		classLoader = loader;
	}

	public static Class loadClass( String className ) throws ClassNotFoundException
	{
		return loadClass( className, getClassLoader() );
	}

	/**
	 * Also takes primitive names such as "int" and array names such as "java.lang.String[]". A
	 * null loader means getClassLoader().
	 */
	public static Class loadClass( String className, ClassLoader loader ) throws ClassNotFoundException
	{
		if ( loader == null )
			loader = getClassLoader();

		String name = className.trim();
		int dimensions = 0;
		// Strips every trailing "[]" and counts them: "int [][]" leaves "int" with 2 dimensions.
		// Spaces before a bracket are trimmed too.
		while ( name.endsWith( "[]" ) )
		{
			name = name.substring( 0, name.length() - 2 ).trim();
			dimensions++;
		}

		Class theClass = (Class) primitives.get( name );
		// Not a primitive, so forName loads it and initializes it.
		if ( theClass == null )
			theClass = Class.forName( name, true, loader );

		// The class of an empty array of the element type is the array class. Doing this once per
		// dimension turns int into int[][].
		for ( ; dimensions > 0; dimensions-- )
			theClass = Array.newInstance( theClass, 0 ).getClass();

		return theClass;
	}

	/**
	 * Opens a file: URL, including the "file:/"+path form, or any other URL.
	 */
	public static InputStream getInputStream( String url ) throws IOException
	{
		File file = getFile( url );
		if ( file != null )
			return new FileInputStream( file );

		return new URL( url ).openStream();
	}

	/**
	 * Reads the resource at a URL. A name with no protocol is a resource on the class path, and
	 * then null means it is not there; a missing file gives FileNotFoundException.
	 */
	public static byte[] loadResource( String url ) throws IOException
	{
		InputStream in;
		// A file: URL or a name with a protocol is opened directly. Anything else, such as
		// "a/b.xml", is looked up on the class path, where a miss gives null.
		if ( getFile( url ) != null || hasProtocol( url ) )
			in = getInputStream( url );
		else
			in = getClassLoader().getResourceAsStream( url );

		if ( in == null )
			return null;

		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Returns the file a file: URL names, or null for another URL. Callers write "file:/"+path
	 * for any path, so "file://x" is the absolute path "/x", and "file:/x" is "x" when that exists
	 * or is not absolute, else "/x". "file:///x" is "/x" and "/C:/x" is "C:/x".
	 */
	static File getFile( String url )
	{
		if ( !url.regionMatches( true, 0, "file:", 0, 5 ) )
			return null;

		String path = url.substring( 5 );
		if ( path.startsWith( "///" ) )
			path = path.substring( 2 );
		else if ( path.startsWith( "//" ) )
			path = path.substring( 1 );
		else if ( path.startsWith( "/" ) && (new File( path.substring( 1 ) ).exists() || !new File( path ).exists()) )
			path = path.substring( 1 );

		// Drops the slash before a drive letter: "/C:/x" becomes "C:/x".
		if ( path.length() > 2 && path.charAt( 0 ) == '/' && path.charAt( 2 ) == ':' )
			path = path.substring( 1 );

		return new File( path );
	}

	/**
	 * True if the string starts with a protocol of two or more letters and a colon, so that a
	 * Windows drive such as "C:" is no protocol.
	 */
	static boolean hasProtocol( String url )
	{
		int colon = url.indexOf( ':' );
		// A colon at index 0 or 1 is no protocol, so "C:\x" counts as a path.
		if ( colon < 2 )
			return false;

		// Only letters, digits and + - . may come before the colon, so "a/b:c" has no protocol.
		for ( int i = 0; i < colon; i++ )
			if ( !Character.isLetterOrDigit( url.charAt( i ) ) && "+-.".indexOf( url.charAt( i ) ) < 0 )
				return false;

		return true;
	}
}
