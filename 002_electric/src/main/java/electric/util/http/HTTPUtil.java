package electric.util.http;

import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers for HTTP messages: URL decoding, form parameters and endpoints.
 */

public final class HTTPUtil
{
	/**
	 * Returned for every empty query. It has no elements, so one instance can be shared.
	 */
	private static final String[][] NO_PARAMETERS = new String[ 0 ][];

	/**
	 * Decodes %xx escapes and '+' in text from a request line or a form.
	 */
	public static String fromHTTP( String string )
	{
		try
		{
			// Every JVM supports UTF-8, so the catch is not expected to run.
			return URLDecoder.decode( string, "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new IllegalStateException( e.toString() );
		}
	}

	/**
	 * Returns the { name, value } pairs of a query string or form body, decoded
	 * and in order; "a=1&b" gives { "a", "1" } and { "b", "" }.
	 */
	public static String[][] getParametersAsArray( String query )
	{
		Vector pairs = new Vector();
		// Empty pieces are skipped: "a=1&&b=2" gives two pairs.
		StringTokenizer tokens = new StringTokenizer( query, "&" );
		while ( tokens.hasMoreTokens() )
		{
			String token = tokens.nextToken();
			// Splits at the first '=' before decoding, so "a=b=c" gives { "a", "b=c" } and an
			// encoded %3D stays in the name or value.
			int index = token.indexOf( '=' );
			if ( index == -1 )
				pairs.addElement( new String[]{ fromHTTP( token ), "" } );
			else
				pairs.addElement( new String[]{ fromHTTP( token.substring( 0, index ) ), fromHTTP( token.substring( index + 1 ) ) } );
		}

		// An empty query, or one holding only '&', gets here.
		if ( pairs.isEmpty() )
			return NO_PARAMETERS;

		String[][] result = new String[ pairs.size() ][];
		pairs.copyInto( result );
		return result;
	}

	/**
	 * Returns the parameters of a query string or form body as a table from
	 * each name to a String[] of its values, in order.
	 */
	public static Hashtable getParametersAsHashtable( String query )
	{
		String[][] pairs = getParametersAsArray( query );
		Hashtable parameters = new Hashtable();
		for ( int i = 0; i < pairs.length; i++ )
		{
			// A repeated name keeps every value in arrival order: "a=1&a=2" maps a to { "1", "2"
			// }.
			String[] values = (String[]) parameters.get( pairs[ i ][ 0 ] );
			if ( values == null )
			{
				values = new String[]{ pairs[ i ][ 1 ] };
			}
			else
			{
				String[] more = new String[ values.length + 1 ];
				System.arraycopy( values, 0, more, 0, values.length );
				more[ values.length ] = pairs[ i ][ 1 ];
				values = more;
			}

			parameters.put( pairs[ i ][ 0 ], values );
		}

		return parameters;
	}

	/**
	 * Returns the socket address of an HTTP endpoint: protocol "ssl" for https
	 * and "tcp" otherwise, with the same host and port.
	 */
	public static XURL getTCPXURL( XURL xurl )
	{
		String protocol = "https".equalsIgnoreCase( xurl.getProtocol() ) ? "ssl" : "tcp";
		return new XURL( protocol, xurl.getHost(), xurl.getPort(), null, null );
	}

	/**
	 * Returns false only if the "keepAlive" property of the context, or else of
	 * the application context, is set to something other than true.
	 */
	public static boolean isKeepAlive( Context context )
	{
		Object value = Context.getProperty( context, "keepAlive" );
		return Strings.getBoolean( (String) value, true );
	}

	/**
	 * Returns true if the content type is multipart/anything.
	 */
	public static boolean isMultipart( String contentType )
	{
		// Leading spaces and case are ignored, so " Multipart/Related" matches; null is not
		// multipart.
		return contentType != null && contentType.trim().toLowerCase().startsWith( "multipart/" );
	}
}
