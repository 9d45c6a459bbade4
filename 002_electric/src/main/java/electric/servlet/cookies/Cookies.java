package electric.servlet.cookies;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Lex;
import electric.util.thread.Tasks;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

/**
 * <p>Holds a reference to all cookies established with a context.</p>
 * 
 */
public final class Cookies 
{
	//how often cookies are reaped
	private static final long REAP_CYCLE = 60000;

	//map context to cookies
	private static final Hashtable contextToCookieHolders = new Hashtable();

	/**
	 * Runs on class load. The reaper first runs after REAP_CYCLE and then every REAP_CYCLE.
	 */
	static 
	{
		initCookieReaper();
	}

	//instruct cookie reaper to periodically traverse set of active cookies
	private static void initCookieReaper() 
	{
		CookieReaper reaper = new CookieReaper( contextToCookieHolders );
		Tasks.getShared().runAfter( reaper, REAP_CYCLE, "cookie reaper", REAP_CYCLE, false );
	}

	/**
	 * Add the given cookie to the given context
	 */
	public static synchronized void addCookie( Context context, Cookie cookie ) 
	{
		// delete cookie
		if ( cookie.getMaxAge() == 0 )
			return;

		//create cookie time holder
		CookieHolder holder = new CookieHolder( cookie );
		
		//add cookie to the given webapp
		CookieHolder[] cookies = (CookieHolder[])contextToCookieHolders.get( context );
		// Synchronized so concurrent adds to one context do not lose a holder. A cookie with max
		// age 0 is never stored.
		if ( cookies == null )
			contextToCookieHolders.put( context, new CookieHolder[]{ holder } );
		else
			contextToCookieHolders.put( context, ArrayUtil.addElement( cookies, holder ) );
	}

	/**
	 * Returns as a CookieHolder[] all the cookies associated with currently deployed context
	 */
	public static CookieHolder[] getCookieHolders( Context context ) 
	{
		return (CookieHolder[]) contextToCookieHolders.get( context );
	}

	/**
	 * Finds the cookie with the given name in the given Cookie[] or null if no such cookie was found
	 */
	public static Cookie getCookie( Cookie[] cookies, String name )
	{
		if ( cookies == null )
			return null;

		for ( int i=0; i<cookies.length; i++ )
			if ( cookies[ i ].getName().equals( name ) )
				return cookies[ i ];

		return null;
	}

	/**
	 * Parses a Cookie header from a request
	 */
	public static Cookie[] getCookies( String header )
	{
		try
		{
			Lex lex = new Lex( header, ";,=", 57 );
			lex.skipWhitespace();

			//version 1 cookie
			if ( "$Version".equals( lex.peekString( 8 ) ) ) 
			{
				// For "$Version=1; a=b", this reads the version value and the separator after it,
				// and Cookie1 parses the rest.
				lex.readToken( "$Version" );
				lex.readToken( "=" );
				
				String version = lex.readToken();
				lex.readToken();
				
				return Cookie1.getCookies( lex, version );
			}

			//version 0 cookie
			else 
				return Cookie0.getCookies( lex );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// Any parse error gives null, the same as a request with no Cookie header.
			return null;
		}
	}

	/**
	 * Parses a Set-Cookie or Set-Cookie2 header from a response.
	 */
	public static Cookie[] getSetCookies( String header, String uri )
		throws IOException
	{
		Cookie[] cookies = new Cookie[ 0 ];
		// Unlike the request parser, ',' splits several cookies within one header.
		Lex      lex     = new Lex( header, "=,;", 1 );

		// parse required NAME=VALUE
		while ( true )
		{
			String name  = lex.readToken();
			lex.readChar('=' );
			String value = lex.readToken();
	
			Cookie cookie = new Cookie( name, value );
			cookies = (Cookie[])ArrayUtil.addElement( cookies, cookie );

			//more attribute value pairs can follow
			lex.skipWhitespace();
			if ( lex.peek() == ';' ) 
			{
				// A Version or Max-Age attribute drops the whole header, including cookies already
				// parsed.
				lex.readChar( ';' );
				lex.skipWhitespace();

				//skip version 1 cookies
				if ( lex.peekString( "Version" ) || lex.peekString( "Max-Age" ) )
					return new Cookie[ 0 ];

				//parse type 0 fields
				else
					Cookie0.parse( lex, cookie, uri );
			}

			//there can be more cookies within this header
			if ( lex.peek() == ',' )
				lex.readChar( ',' );

			else 
				break;
		}

		return cookies;
	}


	/** 
	 * generate the Set-Cookie or Set-Cookie2 header to pass to client
	 */
	public static String toString( Cookie cookie )
	{
		// Version 0 gives the Netscape format; any other version goes to Cookie1.
		return ( cookie.getVersion() == 0 ) ? Cookie0.toString( cookie ) : Cookie1.toString( cookie );
	}
}
