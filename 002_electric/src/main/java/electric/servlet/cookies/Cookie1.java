package electric.servlet.cookies;

import electric.util.ArrayUtil;
import electric.util.Lex;

import java.io.IOException;

import javax.servlet.http.Cookie;

// Used to parse and generate version 1 (RFC 2965) cookies
final class Cookie1
{
	/**
	 * Reads the rest of a Cookie header after its $Version, e.g. a="1"; $Path="/x"; b="2".
	 * A $Path or $Domain attribute belongs to the cookie before it.
	 */
	static Cookie[] getCookies( Lex lex, String version )
		throws IOException
	{
		// A header with nothing after $Version yields an empty array.
		Cookie[] cookies = new Cookie[ 0 ];
		Cookie cookie = null;

		while ( !lex.eof() )
		{
			String name = lex.readToken();
			lex.readToken( "=" );
			String value = lex.readToken();

			// Each name without a '$' starts a new cookie carrying the header's version. A version
			// that is not a number makes parseInt throw NumberFormatException.
			if ( !name.startsWith( "$" ) )
			{
				cookie = new Cookie( name, value );
				cookie.setVersion( Integer.parseInt( version ) );
				cookies = (Cookie[])ArrayUtil.addElement( cookies, cookie );
			}
			else if ( cookie != null && name.equalsIgnoreCase( "$Path" ) )
				cookie.setPath( value );
			else if ( cookie != null && name.equalsIgnoreCase( "$Domain" ) )
				cookie.setDomain( value );

			//skip the ';' or ',' that separates the entries
			if ( !lex.eof() )
				lex.readToken();
		}

		return cookies;
	}

	/**
	 * Writes the value of a Set-Cookie2 header, e.g. a="1"; Version="1"; Max-Age=60; Path="/x".
	 */
	static String toString( Cookie cookie )
	{
		StringBuffer buffer = new StringBuffer();

		// The value is written between quotes as it stands. Version is always written.
		buffer.append( cookie.getName() )
			  .append( "=\"" )
			  .append( cookie.getValue() )
			  .append( "\"; Version=\"" )
			  .append( cookie.getVersion() )
			  .append( '"' );

		if ( cookie.getComment() != null )
			buffer.append( "; Comment=\"" )
				  .append( cookie.getComment() )
				  .append( '"' );

		// a negative max age keeps the cookie only for the browser session
		if ( cookie.getMaxAge() >= 0 )
			buffer.append( "; Max-Age=" )
				  .append( cookie.getMaxAge() );
		else
			buffer.append( "; Discard" );

		if ( cookie.getPath() != null )
			buffer.append( "; Path=\"" )
				  .append( cookie.getPath() )
				  .append( '"' );

		if ( cookie.getDomain() != null )
			buffer.append( "; Domain=\"" )
				  .append( cookie.getDomain() )
				  .append( '"' );

		if ( cookie.getSecure() )
			buffer.append( "; Secure" );

		return buffer.toString();
	}
}
