package electric.servlet;

import electric.net.channel.IChannel;
import electric.servlet.cookies.Cookies;
import electric.servlet.dispatcher.ServletRequestDispatcher;
import electric.servlet.sessions.HTTPSession;
import electric.servlet.streams.ServletInput;
import electric.util.Strings;
import electric.util.Tokenizer;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * One instance per request read from a channel. readHeaders must run before the getters, and
 * getSession, getRequestDispatcher and the auth and path getters need setConfig first.
 */
public final class InboundHTTPRequest
	implements HttpServletRequest, IHTTPConstants
{
	// static attributes/parameter hashtables for supporting the case where there are no attributes/parameters
	private static final Hashtable NO_ATTRIBUTES = new Hashtable();
	/**
	 * Shared by every request that has no parameters or attributes and compared by identity, so
	 * these tables must stay empty.
	 */
	private static final Hashtable NO_PARAMETERS = new Hashtable();

	//server channel
	private IChannel channel;

	//configuration
	private Config config;

	//http initial line
    private String version;
    private String method;
    private String uri;
    /**
     * Null when the request target had no '?'; empty when the '?' was the last character.
     */
    private String query;

    //collection of mime headers
    private MIMEHeaders headers = new MIMEHeaders();

    //request local storage
    private Hashtable attributes = NO_ATTRIBUTES;

	//request parameters - loaded lazily
    private Hashtable parameters = null;

    //session associated with request
    private HTTPSession session;

    //response
    private OutboundHTTPResponse httpResponse;

    //input
    private ServletInputStream inputStream;

	//principal name of authenticated user - can be null if not authenticated
	private String user;


	/**
	 * Create an empty HTTPRequest
	 */
	public InboundHTTPRequest()
	{
	}

	/**
	 * Create an HTTPRequest with the specified IChannel
	 */
	public InboundHTTPRequest( IChannel channel )
	{
		this.channel = channel;
	}

	/**
	 * 
	 * @return the request line and the HTTP headers as a String
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

	    buffer.append( method )
			  .append( ' ' )
			  .append( uri );

		if ( query != null )
		{
			buffer.append( '?' )
				  .append( query );
		}

		buffer.append( ' ' )
			  .append( version )
			  .append( '\n' );

	
		buffer.append( headers.toString() );
		
		return buffer.toString();
	}

	public IChannel getChannel()
	{
		return channel;
	}

	public void setChannel( IChannel channel )
	{
		this.channel = channel;
	}

	public void setConfig( Config config )
	{
		this.config = config;
	}

	public void setHTTPResponse( OutboundHTTPResponse httpResponse )
	{
		this.httpResponse = httpResponse;
	}

    /**
	 * 
	 * @return the version ( usually HTTP/1.0 or HTTP/1.1 ) of this HTTP request
	 */
	public String getVersion()
	{
		return version;
	}

    /**
	 * @return the request method, such as GET or POST
	 */
	public String getMethod()
	{
		return method;
	}

    /**
	 * 
	 * @return the URI requested
	 */
	public String getRequestURI()
	{
		return uri;
	}

	public StringBuffer getRequestURL()
	{
		return new StringBuffer( getScheme() + "://" + getServerName() + ":" + getServerPort() + uri );
	}

    /**
	 * 
	 * @return the query portion of the URI requested ( returns null if no query was supplied )
	 */
	public String getQueryString()
	{
		return query;  
	}
	
	/**
	 * @return the length of the content data
	 */
	public int getContentLength()
	{
		return headers.getContentLength();
	}

    /**
	 * 
	 * @return the type of any content data in this request
	 */
	public String getContentType()
	{
		return headers.getContentType();
	}

    public void setContentType(String contentType)
    {
        headers.setContentType( contentType );
    }

    public void setCharacterEncoding(String charEncoding)
        throws UnsupportedEncodingException
    {
        headers.setCharacterEncoding( charEncoding );
    }

    public String getCharacterEncoding()
    {
        return headers.getCharacterEncoding();
    }

    /**
	 * Reads the complete HTTP headers from the request.
	 * 
	 * @exception IOException IO Exception while reading headers.
	 */
	public void readHeaders()
	    throws IOException
	{
		InputStream in = channel.getInputStream();
		// The request line comes first, then the headers up to the blank line. processContinue
		// reads the Expect header, so it must come after headers.readHeaders.
		parseCommand( Streams.readLine( in ) );
		headers.readHeaders( in );

		//process front-end continue
		processContinue( in );
	}

	private void parseCommand( String command )
	{
		Tokenizer tokenizer = new Tokenizer( command );
	
		// Tokens are taken in request-line order, e.g. "GET /a/b?x=1 HTTP/1.1".
		method  = tokenizer.nextToken();
		
		uri     = tokenizer.nextToken();
	    // The split is on the first '?', and only the path is decoded. "/a/b?x=1&y=2" gives uri
	    // "/a/b" and query "x=1&y=2".
	    int index = uri.indexOf( '?' );
	    if ( index != -1 )
	    {
    		query = uri.substring( index + 1 );
    		uri  = uri.substring( 0, index );
	    }
	    uri = HTTPUtil.fromHTTP( uri );
	
		version = tokenizer.nextToken();
	}

	//handle continuation if available
	private void processContinue( InputStream in )
		throws IOException
	{
		// This is an exact, case-sensitive match on the header value.
		String expect = getHeader( "Expect" );
		if ( expect != null && expect.equals( "100-continue" ) )

		{
			//only send continue if no body data is already available
			if ( in.available() <= 0 )
			{
				// The interim status goes out only while the client waits with no body bytes
				// buffered. Bytes already there mean the client has started sending the body.
				OutputStream out = channel.getOutputStream();
				out.write( CONTINUATION_STATUS );
				out.flush();
			}
		}
	}

	/**
	 * Returns all the MIME Headers of this request.
	 */
	public MIMEHeaders getHeaders()
	{
		return headers;
	}

	/**
	 * Clear all MIME Headers.
	 */
	public void clearHeaders()
	{
		headers.clearHeaders();
	}

	/**
	 * 
	 * @return the Value for the given MIME Header
	 */
	public String getHeader( String name )
	{
		return headers.getHeader( name );
	}

    public Enumeration getHeaders( String name )
    {
        return headers.getHeaders( name );
    }

	/**
	 * 
	 * @return true if this request has the specified MIME header
	 */
	public boolean containsHeader( String name )
	{
		return headers.containsHeader( name );
	}

    public Enumeration getHeaderNames()
    {
        return headers.getHeaderNames();
    }

    public int getIntHeader( String name )
    {
        return headers.getIntHeader( name );
    }

    public long getDateHeader( String name )
    {
        return headers.getDateHeader( name );
    }

    /**
	 * 
	 * @return true if this request specified that the session should kept alive
	 */
	public boolean isKeepAlive()
	{
		String connection = getHeader( "Connection" );

		//for http 1.0 you must explicity ask to keep-alive
		if ( getVersion().equals( "HTTP/1.0" ) )
		{
			return ( connection != null && connection.equalsIgnoreCase( "Keep-Alive" ) );
		}

		//for http 1.1 you must explicity ask to close
		else
		{
			return ( connection == null || !connection.equalsIgnoreCase( "Close" ) );
		}
	}

    public Enumeration getLocales()
    {
        // the languages of Accept-Language in the order given, else the server's own locale
        Vector locales = new Vector();
        String languages = getHeader( "Accept-Language" );
        for ( StringTokenizer tokens = new StringTokenizer( languages == null ? "" : languages, "," ); tokens.hasMoreTokens(); )
        {
            String language = tokens.nextToken();
            language = language.substring( 0, ( language + ';' ).indexOf( ';' ) ).trim();
            if ( !language.equals( "*" ) )
                locales.addElement( Locale.forLanguageTag( language ) );
        }

        if ( locales.isEmpty() )
            locales.addElement( Locale.getDefault() );

        return locales.elements();
    }

    public Locale getLocale()
    {
        return (Locale)getLocales().nextElement();
    }

    public synchronized Object getAttribute( String name )
    {
        return attributes.get( name );
    }

    public synchronized Enumeration getAttributeNames()
    {
        return attributes.keys();
    }

    public synchronized void removeAttribute( String name )
    {
        attributes.remove( name );
    }

    public synchronized void setAttribute( String name, Object value )
    {
        // Replaces the shared empty table before the first write, so NO_ATTRIBUTES is never
        // filled.
        if ( attributes == NO_ATTRIBUTES )
            attributes = new Hashtable();

        attributes.put( name, value );
    }

    public String getParameter( String name )
    {
        String[] values = getParameterValues( name );
        // Gives the first value when a name repeats, and null when it is absent.
        return ( values == null ) ? null : values[ 0 ];
    }

    public Enumeration getParameterNames()
    {
        return getParameters().keys();
    }

    public String[] getParameterValues( String name )
    {
        return (String[])getParameters().get( name );
    }

    public Map getParameterMap()
    {
    	return getParameters();
    }
    
    /**
     * Parsed once and cached. The lock makes concurrent first calls read the body only once. For a
     * form POST with a body, that body is consumed here and the query string is ignored, so
     * getInputStream has nothing left afterwards; any other body is left to the servlet.
     */
    private synchronized Hashtable getParameters()
    {
    	//already cached
    	if ( parameters != null )
    		return parameters;
    	
    	try 
    	{	
	        // extract parameters from posted content
	        if( method.equalsIgnoreCase( "POST" ) && getContentLength() > 0 && getContentType() != null && getContentType().startsWith( "application/x-www-form-urlencoded" ) )
	    		parameters = HTTPUtil.getParametersAsHashtable( new String(readContent(getInputStream(), getContentLength())));

	    	// extract parameters from query string
	        else if( query != null )
	    		parameters = HTTPUtil.getParametersAsHashtable( query );

	    	//no parameters to extract
	    	else
	    		parameters = NO_PARAMETERS;	    
    	} 
    	catch( IOException e ) 
        {
    		// A read failure is cached as no parameters and is not retried on later calls.
    		parameters = NO_PARAMETERS;
    	}
    	
    	return parameters;
    }

    //read the given number of bytes, growing the buffer only as data arrives
    private static byte[] readContent( InputStream in, int length )
        throws IOException
    {
    	// The initial capacity is capped so a large declared Content-Length allocates nothing up
    	// front. For 100000, 24 reads of 4096 are made and then one of 1696. A stream that ends
    	// early throws EOFException.
    	ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, 4096 ) );
    	byte[] buffer = new byte[ 4096 ];
    	int remaining = length;
    	while ( remaining > 0 )
    	{
    		int count = in.read( buffer, 0, Math.min( remaining, buffer.length ) );
    		if ( count == -1 )
    			throw new EOFException();

    		out.write( buffer, 0, count );
    		remaining -= count;
    	}

    	return out.toByteArray();
    }

	/**
	 * Get a ServletRequestDispatcher for the given name.  
	 * The name must fall under the current webapp's hierarchy.  
	 * A null is returned if no corresponding dispatched can be found.
	 */
    public RequestDispatcher getRequestDispatcher( String name )
    {
		String path;
		// A URI ending in '/' is used whole as the base. Otherwise it is first cut with
		// Strings.head, and then name is spliced on.
		if ( uri.endsWith( "/" ) )
			path = Strings.splice( uri, name );
		else
			path = Strings.splice( Strings.head( uri, '/' ), name );

    	//get configuration for given context
    	Config config = this.config.getContext().matchConfig( Strings.head( path, '?' ).substring( getContextPath().length() > 1 ? getContextPath().length() : 0 ) );

    	//no servlet found for given name
    	if ( config == null )
    		return null;

    	//dispatch to configuration
    	return new ServletRequestDispatcher( config, path );		
    }

    public Cookie[] getCookies()
    {
    	String cookie = getHeader( "Cookie" );
    	// Null both when there is no Cookie header and when Cookies.getCookies fails to parse it.
    	return ( cookie == null ) ? null : Cookies.getCookies( cookie );
    }

    public Cookie getCookie( String name )
    {
    	return Cookies.getCookie( getCookies(), name );
    }

    public boolean isRequestedSessionIdValid()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromURL()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromUrl()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromCookie()
    {
        return true;
    }

    public String getRequestedSessionId()
    {
        return null;
    }

    public HttpSession getSession()
    {
        return getSession( true );
    }

    /**
     * Synchronized so concurrent calls on one request create at most one session.
     */
    public synchronized HttpSession getSession( boolean create )
    {
        //this means we have already obtained the session
    	if ( session != null )
		{
			// Each call refreshes the session's access time.
			session.accessed();
    		return session;
		}

    	//look for session cookie
	    Cookie  cookie  = getCookie( "GLUE-Session" );
	    HTTPContext context = config.getContext();
	    if ( cookie != null )
    		session = context.getSession( cookie.getValue() );

		//found session - set expiration
    	if ( session != null )
    		session.accessed();

		//not found, create a new session
    	else if ( create )
    	{
    		//create the session
    		session = context.newSession();

    		//place session cookie in response
			Cookie newCookie = new Cookie( "GLUE-Session", session.getId() );
			// Version 0 makes Cookies.toString emit the Netscape format.
			newCookie.setVersion( 0 );
			newCookie.setPath( config.getContext().getPath() );
			// A negative max age means Cookie0.toString writes no expires attribute, so the cookie
			// lasts only for the browser session.
			newCookie.setMaxAge( -1 );
			// httpResponse must already be set, or creating a session fails here.
			httpResponse.addCookie( newCookie );
    	}

    	//may be null if no session exists and create is false
    	return session;
    }

    /**
     * Returns the principal name of the authenticated user - null if not authenticated
     */
    public String getRemoteUser()
    {
        return user;
    }

    /**
     * Sets the principal name of the authenticated user - null if not authenticated
     */
    public void setRemoteUser( String user )
    {
        this.user = user;
    }

    public boolean isUserInRole( String role )
    {
    	if ( user == null )
    		return false;
    	else
    		return config.getContext().getRealm().isUserInRole( user, new String[]{role} );
    }

    public Principal getUserPrincipal()
    {
    	if ( user == null )
    		return null;
    	else
    		return config.getContext().getRealm().getPrincipal( user );
    }

    public String getAuthType()
    {
        return config.getContext().getAuthMethod();
    }

	/**
	 * Returns the portion of the request URI that corresponds the web application
	 */
	public String getContextPath()
	{
		return config.getContext().getPath();
	}

	/**
	 * Returns the portion of the request URI that corresponds to the servlet 
	 */
	public String getServletPath()
	{
		return config.getServletPath( getRequestURI() );
	}

	public String getPathInfo()
	{
		String path  = getRequestURI();
		String ctx   = getContextPath();
		String servletPath = getServletPath();

		// get index where servlet path ends
		int length;
		// With context "/" its length is not added. With context "/app", servlet "/svc" and URI
		// "/app/svc/x", length is 8 and the result is "/x".
		if ( ctx.equals( "/" ) )
			length = servletPath.length();
		else
			length = ctx.length() + servletPath.length();

		// A servlet path reaching past the URI yields empty path info.
		if ( length > path.length() )
			return "";

		// A length of 0 or 1 returns the whole URI unchanged.
		if ( length > 1 )
			path = path.substring( length );

		return path;		
	}

	/**
	 * Returns the real path for the given virtual path
	 */
	public String getRealPath( String path )
	{
		return config.getContext().getRealPath( path );
	}

	public String getPathTranslated()
	{
		return config.getContext().getRealPath( getPathInfo() );
	}

    public String getRemoteAddr()
    {
        return channel.getRemoteXURL().getHost();
    }

    public String getRemoteHost()
    {
        return getHostName( channel.getRemoteXURL() );
    }

    public String getScheme()
    {
        return isSecure() ? "https" : "http";
    }

    public String getServerName()
    {
        return getHostName( channel.getLocalXURL() );
    }

    public int getServerPort()
    {
        return channel.getLocalXURL().getPort();
    }

	/**
	 * Returns true if the request was received on a secure channel
	 */
	public boolean isSecure()
	{
		// Only a local protocol of exactly "ssl" counts as secure.
		return channel.getLocalXURL().getProtocol().equals( "ssl" );
	}

    public String getProtocol()
    {
        return version;
    }
    
    private String getHostName( XURL xurl )
    {
    	try 
    	{
    		// This does a reverse lookup; on any failure the host string is returned as given.
    		return InetAddress.getByName( xurl.getHost() ).getHostName();
    	}
    	catch ( Throwable e )
    	{
    		return xurl.getHost();
    	}
    }

    /**
     * Every call returns the same ServletInput. Once it exists, getReader throws.
     */
    public ServletInputStream getInputStream()
        throws IOException
    {
		//reuse the stream once created
		if ( inputStream != null )
			return inputStream;
		else
			return inputStream = new ServletInput( getChannelInputStream() );
    }

    public BufferedReader getReader()
        throws IOException
    {
    	if ( inputStream != null )
    		throw new IllegalStateException( "cannot call getReader, ServletInputStream already obtained" );

    	String charEncoding = getCharacterEncoding();
    	if ( charEncoding == null )
        	return new BufferedReader( new InputStreamReader( getChannelInputStream() ) );
    	else
        	return new BufferedReader( new InputStreamReader( getChannelInputStream(), charEncoding ) );
    }

	//get encoding stream if necessary
	private InputStream getChannelInputStream()
		throws IOException
	{
		// input stream varies depending on transfer encoding
		String transferEncode = getHeader( "Transfer-Encoding" );

		//if client requested "chunked" encoding then support straight chunking
		if ( transferEncode != null && transferEncode.toLowerCase().startsWith( "chunked" ) )
			return new ChunkedInputStream( channel.getInputStream() );

		//else assume no transfer encoding
		else
			return channel.getInputStream();
	}
}
