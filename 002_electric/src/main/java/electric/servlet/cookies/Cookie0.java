package electric.servlet.cookies;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.Strings;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;

// Used to parse and generate Netscape style cookies
final class Cookie0
{
	/**
	 * SimpleDateFormat keeps parse state, so every use of these two locks on the first.
	 */
	private static SimpleDateFormat dateFormatter;
	private static SimpleDateFormat httpDateFormatter;

	static
	{
		initDateFormatter();
	}

	static void parse( Lex lex, Cookie cookie, String uri )
		throws IOException
	{
		while ( true )
		{
			String attribute = lex.readToken().toLowerCase();
		
			if ( attribute.equals( "expires" ) )
			{
				lex.readChar( '=' );
				Date expire = Cookie0.parse( lex.readToPattern( ";", 8 ) );
				// Converts to seconds from now, so a date 90 seconds ahead gives 90. A past date
				// gives a negative value, a date too far ahead for an int the largest one. A date in
				// no known form leaves the cookie to the session.
				int maxAge = (expire == null) ? -1
					: (int)Math.min( Integer.MAX_VALUE, (expire.getTime() - System.currentTimeMillis()) / 1000 );

				cookie.setMaxAge( maxAge );
			}
			else if ( attribute.equals( "path" ) )
			{
				lex.readChar( '=' );
				cookie.setPath( lex.readToken() );
			}
			else if ( attribute.equals( "domain" ) )
			{
				lex.readChar( '=' );
				cookie.setDomain( lex.readToken() );
			}
			else if ( attribute.equals( "secure" ) )
			{
				cookie.setSecure( true );
			}
			else
			{
				//the value of any other attribute is read and ignored
				lex.skipWhitespace();
				if ( lex.peek() == '=' )
				{
					lex.readChar( '=' );
					lex.readToken();
				}
			}

			//more attributes are specified separated with a ';'
			lex.skipWhitespace();
			if ( lex.peek() == ';' )
				lex.readChar( ';' );

			//no more
			else
				break;
		}

		//default path to current uri up to last '/'
		if ( cookie.getPath() == null )
		{
			// With no path attribute, the path is cut from the request URI with Strings.head.
			cookie.setPath( Strings.head( uri, '/' ) );
		}
	}

	/**
	 * Reads "a=1; b=2" as two cookies. Only name and value are set.
	 */
	static Cookie[] getCookies( Lex lex )
		throws IOException
	{
		Cookie[] cookies = new Cookie[0];
		
		while ( true )
		{
			String    name   = lex.readToken();
			
			lex.readToken( "=" );
			String    value  = lex.readToken();
			
			cookies = (Cookie[])ArrayUtil.addElement( cookies, new Cookie( name, value ) );

			//at end of specification when nothing more on line
			if ( lex.eof() )
				return cookies;

			//more cookies
			else
				lex.readToken( ";" );
		}
	}

	static String toString( Cookie cookie )
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( cookie.getName() )
			  .append( '=' )
			  .append( cookie.getValue() );

		if ( cookie.getMaxAge() >= 0 )
		{
			// 1000L keeps the sum in long. In int, ages above 2147483 seconds would overflow.
			Date expire = new Date( (cookie.getMaxAge() * 1000L) + System.currentTimeMillis() );

			//format date as Sunday, 09-Jun-02 00:48:39 GMT
			buffer.append( "; expires=" )
				  .append( Cookie0.format( expire ) );
		}

		if ( cookie.getPath() != null )
			buffer.append( "; path=" )
				  .append( cookie.getPath() );

		if ( cookie.getDomain() != null )
			buffer.append( "; domain=" )
				  .append( cookie.getDomain() );

		if ( cookie.getSecure() )
			buffer.append( "; secure" );

		return buffer.toString();
	}


	//init cookie expire date formatter
	private static void initDateFormatter()
	{
		// Locale.US keeps day and month names in English whatever the default locale is, and times
		// are written in GMT.
		dateFormatter = new SimpleDateFormat( "EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US );
		dateFormatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

		// expires may also come in the HTTP date form, e.g. Sun, 09 Jun 2002 00:48:39 GMT
		httpDateFormatter = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );
		httpDateFormatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
	}

	//thread safe date parser
	private static Date parse( String date )
	{
		synchronized ( dateFormatter )
		{
			Date parsed = dateFormatter.parse( date, new ParsePosition( 0 ) );
			return (parsed != null) ? parsed : httpDateFormatter.parse( date, new ParsePosition( 0 ) );
		}
	}

	//thread safe date formatter
	private static String format( Date date )
	{
		synchronized ( dateFormatter )
		{
			return dateFormatter.format( date );
		}
	}

}
