package electric.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;

/**
 * An XURL is a url split into protocol, host, port, file and reference. Unlike java.net.URL
 * it takes any protocol, such as the tcp and ssl urls of the socket layer, and it can tell
 * whether its host is this machine.
 */

public final class XURL
{
	private String protocol;
	private String host;
	private int port;
	private String file;
	private String reference;

	// ********** CONSTRUCTION **********

	/**
	 * parses a url of the form protocol://host[:port][/file][#reference] or protocol:file.
	 * a missing port is the protocol's default (80 for http, 443 for https, else -1), and a
	 * missing file after a host is "/".
	 */
	public XURL( String url )
		throws MalformedURLException
	{
		int colon = url.indexOf( ':' );

		// colon < 2 rejects a missing colon and a drive letter such as "C:". A '/' before the
		// colon, as in "a/b:c", means there is no protocol.
		if ( colon < 2 || url.lastIndexOf( '/', colon ) != -1 )
			throw new MalformedURLException( "no protocol: " + url );

		protocol = url.substring( 0, colon );
		String rest = url.substring( colon + 1 );
		// The reference is cut first, so text after '#' cannot be taken for a host, port or file.
		int hash = rest.indexOf( '#' );

		if ( hash != -1 )
		{
			reference = rest.substring( hash + 1 );
			rest = rest.substring( 0, hash );
		}

		// A url such as "mailto:x" has no host: file is everything after the colon, and the port
		// is -1.
		if ( !rest.startsWith( "//" ) )
		{
			host = "";
			port = -1;
			file = rest;
			return;
		}

		// The search starts at 2 to pass the leading "//".
		int slash = rest.indexOf( '/', 2 );
		String authority = (slash == -1) ? rest.substring( 2 ) : rest.substring( 2, slash );
		file = (slash == -1) ? "/" : rest.substring( slash );

		int portColon = authority.lastIndexOf( ':' );

		if ( portColon != -1 && portColon > authority.lastIndexOf( ']' ) )
		{
			try
			{
				port = Integer.parseInt( authority.substring( portColon + 1 ) );
			}
			catch ( NumberFormatException exception )
			{
				throw new MalformedURLException( "bad port in " + url );
			}

			authority = authority.substring( 0, portColon );
		}
		else
		{
			port = getDefaultPort( protocol );
		}

		// The brackets are dropped here, and toString puts them back for any host that contains
		// ':'.
		if ( authority.startsWith( "[" ) && authority.endsWith( "]" ) )
			authority = authority.substring( 1, authority.length() - 1 );

		host = authority;
	}

	/**
	 * creates an XURL from its parts; file and reference may be null
	 */
	public XURL( String protocol, String host, int port, String file, String reference )
	{
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.file = file;
		this.reference = reference;
	}

	// ********** ACCESSORS **********

	public String getProtocol()
	{
		return protocol;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	/**
	 * returns the path with its query, or null
	 */
	public String getFile()
	{
		return file;
	}

	public String getReference()
	{
		return reference;
	}

	/**
	 * returns the address of the host, or null if it cannot be resolved
	 */
	public InetAddress getHostAddress()
	{
		try
		{
			return InetAddress.getByName( host );
		}
		catch ( Exception exception )
		{
			return null;
		}
	}

	/**
	 * returns an XURL with only the protocol, host and port of this one
	 */
	public XURL getHostAndPortXURL()
	{
		return new XURL( protocol, host, port, null, null );
	}

	/**
	 * returns true if the host is empty, a loopback or wildcard address, or an address of
	 * one of this machine's network interfaces
	 */
	public boolean hasLocalHost()
	{
		// An empty host, as in "file:/x", counts as local.
		if ( host == null || host.length() == 0 )
			return true;

		try
		{
			InetAddress address = InetAddress.getByName( host );
			// getByInetAddress returns null when no interface has the address.
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress( address ) != null;
		}
		catch ( Exception exception )
		{
			return false;
		}
	}

	/**
	 * returns true if the string starts with protocol:/ (file:/x as well as http://x), where a
	 * protocol has two or more characters, so that a drive such as C:/ is none
	 */
	public static boolean hasProtocol( String url )
	{
		int index = url.indexOf( ":/" );

		// "C:/x" has its ":/" at index 1 and fails, and so does a string without ":/".
		if ( index < 2 )
			return false;

		for ( int i = 0; i < index; i++ )
		{
			char c = url.charAt( i );

			if ( !Character.isLetterOrDigit( c ) && c != '+' && c != '-' && c != '.' )
				return false;
		}

		return true;
	}

	// ********** STANDARD **********

	/**
	 * returns the url as a string; the port is left out when it is the protocol's default
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		if ( protocol != null )
			buffer.append( protocol ).append( ':' );

		// With an empty host and port -1 no "//" is written, so "mailto:x" comes back as it was.
		if ( host != null && (host.length() > 0 || port != -1) )
		{
			buffer.append( "//" ).append( (host.indexOf( ':' ) == -1) ? host : "[" + host + "]" );

			if ( port != -1 && port != getDefaultPort( protocol ) )
				buffer.append( ':' ).append( port );
		}

		if ( file != null )
			buffer.append( file );

		if ( reference != null )
			buffer.append( '#' ).append( reference );

		return buffer.toString();
	}

	public boolean equals( Object object )
	{
		// Equality compares toString text, so an explicit default port equals a missing one, but a
		// host in different case does not.
		return (object instanceof XURL) && object.toString().equals( toString() );
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	private static int getDefaultPort( String protocol )
	{
		// The protocol is compared case-insensitively, so "HTTP" also defaults to 80.
		if ( "http".equalsIgnoreCase( protocol ) )
			return 80;
		else if ( "https".equalsIgnoreCase( protocol ) )
			return 443;
		else
			return -1;
	}
}
