package electric.servlet;

import electric.webserver.WebServer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet engine of a WebServer. It holds the HTTPContexts by path and hands each request
 * to the context whose path is the longest prefix of the request URI. The root context may be
 * given as "" or as "/"; both name the same path.
 */

public final class ServletEngine
{
	private WebServer webServer;
	private Hashtable pathToContext = new Hashtable();

	/**
	 * Creates an engine for the specified WebServer.
	 */

	public ServletEngine( WebServer webServer )
	{
		this.webServer = webServer;
	}

	public WebServer getWebServer()
	{
		return webServer;
	}

	/**
	 * Adds the context at the specified path, replacing and shutting down any context there.
	 */

	public void addContext( String path, HTTPContext context ) throws ServletException
	{
		addContext( path, context, true );
	}

	/**
	 * Adds the context at the specified path and starts its servlets. Unless overwrite is set,
	 * a ServletException is thrown if another context has that path already; so is the
	 * failure of a servlet to start, and the context is then not added.
	 */

	public synchronized void addContext( String path, HTTPContext context, boolean overwrite )
		throws ServletException
	{
		// "", "/" and "/x/" all become keys of the same form, so a context is found whatever form
		// its path was given in.
		path = normalize( path );
		HTTPContext old = (HTTPContext) pathToContext.get( path );
		if ( old != null && !overwrite )
			throw new ServletException( "a context already exists at path " + path );

		// The engine and path are set before startup, so the context has them while its servlets
		// start.
		context.setServletEngine( this );
		context.setPath( path );
		try
		{
			context.startup();
		}
		catch ( ServletException e )
		{
			context.shutdown();  // destroys the servlets that did start
			throw e;
		}

		// The context is put in the table only after a successful startup; if startup fails, the
		// old context stays in place and keeps running.
		pathToContext.put( path, context );

		// The old context is shut down only once the new one has replaced it. Adding the same
		// context again does not shut it down.
		if ( old != null && old != context )
			old.shutdown();
	}

	/**
	 * Removes and returns the context at the specified path, null if there is none. The
	 * context is not shut down.
	 */

	public synchronized HTTPContext removeContext( String path )
	{
		return (HTTPContext) pathToContext.remove( normalize( path ) );
	}

	/**
	 * Returns the context whose path is the longest prefix of the specified path, null if
	 * there is none.
	 */

	public synchronized HTTPContext getContext( String path )
	{
		path = normalize( path );
		String best = null;

		for ( Enumeration e = pathToContext.keys(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			// Key "/" matches every path. The added "/" keeps "/a" from matching "/ab". For path
			// "/a/b/c" with keys "/", "/a" and "/a/b", the longest match is "/a/b".
			boolean prefix = key.equals( "/" ) || path.equals( key ) || path.startsWith( key + "/" );
			if ( prefix && (best == null || key.length() > best.length()) )
				best = key;
		}

		return best == null ? null : (HTTPContext) pathToContext.get( best );
	}

	public synchronized HTTPContext[] getAllContexts()
	{
		HTTPContext[] contexts = new HTTPContext[ pathToContext.size() ];
		int i = 0;
		for ( Enumeration e = pathToContext.elements(); e.hasMoreElements(); )
			contexts[ i++ ] = (HTTPContext) e.nextElement();

		return contexts;
	}

	/**
	 * Serves a request with the context that matches its URI, or with a 404 if none does.
	 */

	public void service( String uri, ServletRequest request, ServletResponse response )
		throws ServletException, IOException
	{
		// Only the lookup holds the engine's lock; the request is served outside it.
		HTTPContext context = getContext( uri );
		if ( context == null )
			((HttpServletResponse) response).sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + uri );
		else
			context.service( uri, request, response );
	}

	/**
	 * Shuts down and removes all contexts.
	 */

	public synchronized void shutdown()
	{
		HTTPContext[] contexts = getAllContexts();
		// The table is emptied first, then each context in the copy is shut down.
		pathToContext.clear();
		for ( int i = 0; i < contexts.length; i++ )
			contexts[ i ].shutdown();
	}

	// the path as HTTPContext.setPath makes it: a leading '/' and no trailing '/'

	private static String normalize( String path )
	{
		// Examples: "" gives "/", "x/" gives "/x", and "/" stays "/". A null path throws
		// NullPointerException.
		if ( !path.startsWith( "/" ) )
			path = "/" + path;

		if ( path.endsWith( "/" ) && path.length() > 1 )
			path = path.substring( 0, path.length() - 1 );

		return path;
	}
}
