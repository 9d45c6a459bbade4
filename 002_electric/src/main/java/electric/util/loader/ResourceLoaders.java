package electric.util.loader;

import electric.util.Context;
import electric.util.classloader.ClassLoaders;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads resources by URL through the loader registered for the URL's protocol. Without a
 * registered loader, "file:" URLs are read as files, and "classpath:" URLs and names without a
 * protocol as resources on the class path; a name without a protocol that is not on the class
 * path is read as a file path.
 */
public final class ResourceLoaders
{
	private static final Hashtable protocolToLoader = new Hashtable();

	/**
	 * Registers the loader for a protocol such as "http", replacing any earlier one.
	 */
	public static void addResourceLoader( String protocol, IResourceLoader loader )
	{
		// Lower-cased because getProtocol lower-cases the URL's protocol before the lookup.
		protocolToLoader.put( protocol.toLowerCase(), loader );
	}

	public static byte[] loadResource( String url, Context context ) throws IOException
	{
		String protocol = getProtocol( url );
		IResourceLoader loader = (protocol == null) ? null : (IResourceLoader) protocolToLoader.get( protocol );
		// A registered loader wins even for "file" and "classpath".
		if ( loader != null )
			return loader.loadResource( url, context );

		byte[] contents = null;
		if ( protocol == null )
		{
			contents = ClassLoaders.loadResource( url );
			if ( contents == null )
				contents = ClassLoaders.loadResource( "file:" + url );
		}
		else if ( protocol.equals( "classpath" ) )
		{
			// Everything after the first colon: "classpath:a/b.xml" loads "a/b.xml".
			contents = ClassLoaders.loadResource( url.substring( url.indexOf( ':' ) + 1 ) );
		}
		else if ( protocol.equals( "file" ) )
		{
			contents = ClassLoaders.loadResource( url );
		}
		else
		{
			throw new IOException( "no resource loader for " + url );
		}

		if ( contents == null )
			throw new FileNotFoundException( url );

		return contents;
	}

	/**
	 * Returns the protocol in lower case, or null when there is none. A single letter before the
	 * colon is a Windows drive, not a protocol.
	 */
	private static String getProtocol( String url )
	{
		int colon = url.indexOf( ':' );
		// A colon at -1 or 0 means no protocol, and one at 1 is a drive, as in "C:\data".
		if ( colon < 2 )
			return null;

		// A character outside letters, digits and "+-." before the colon, such as a space or
		// slash, means there is no protocol.
		for ( int i = 0; i < colon; i++ )
			if ( !Character.isLetterOrDigit( url.charAt( i ) ) && "+-.".indexOf( url.charAt( i ) ) < 0 )
				return null;

		return url.substring( 0, colon ).toLowerCase();
	}
}
