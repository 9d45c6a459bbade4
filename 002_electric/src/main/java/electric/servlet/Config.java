package electric.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A Config holds one servlet of an HTTPContext, given as an instance or as a class name that
 * the context's class loader loads on startup. It is the servlet's ServletConfig, and the
 * pattern it was added under decides the servlet path of the requests it serves.
 */

public final class Config implements ServletConfig
{
	private String name;
	private String className;
	private Servlet servlet;
	private HTTPContext context;
	private String pattern;
	private Hashtable parameters = new Hashtable();
	private boolean started;
	private boolean stopped;  // shut down after a start; requests get a 503 until startup

	/**
	 * Creates a config with the specified name that runs the specified servlet.
	 */

	public Config( String name, Servlet servlet )
	{
		this.name = name;
		this.servlet = servlet;
	}

	/**
	 * Creates a config with the specified name that runs a servlet of the specified class.
	 */

	public Config( String name, String className )
	{
		this.name = name;
		this.className = className;
	}

	public String toString()
	{
		return "Config( name=" + name + ", pattern=" + pattern + " )";
	}

	public String getServletName()
	{
		return name;
	}

	public ServletContext getServletContext()
	{
		return context;
	}

	public HTTPContext getContext()
	{
		return context;
	}

	public void setContext( HTTPContext context )
	{
		this.context = context;
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern( String pattern )
	{
		this.pattern = pattern;
	}

	public String getInitParameter( String name )
	{
		return (String) parameters.get( name );
	}

	public Enumeration getInitParameterNames()
	{
		return parameters.keys();
	}

	public void addInitParameter( String name, String value )
	{
		parameters.put( name, value );
	}

	/**
	 * Returns the part of the request URI that the pattern matched, without the context path:
	 * the path itself for an exact or "*.ext" pattern, the directory for "dir/*", and "" for
	 * the root patterns.
	 */

	public String getServletPath( String uri )
	{
		String contextPath = context.getPath();
		if ( contextPath.length() > 1 && uri.startsWith( contextPath ) )
			uri = uri.substring( contextPath.length() );

		if ( pattern.equals( "/" ) || pattern.equals( "" ) )
			return "";
		else if ( pattern.endsWith( "/*" ) )
			return pattern.substring( 0, pattern.length() - 2 );
		else
			return uri;
	}

	/**
	 * Creates the servlet if it was given by class name, and initializes it.
	 */

	public synchronized void startup() throws ServletException
	{
		// After shutdown, a config built from a class name loads a new instance. One built from an
		// instance calls init on the same servlet again.
		if ( started )
			return;

		if ( className != null )
		{
			try
			{
				servlet = (Servlet) context.loadClass( className ).newInstance();
			}
			catch ( Exception e )
			{
				throw new ServletException( "cannot create servlet " + name + " of class " + className, e );
			}
		}

		servlet.init( this );
		// The flags are set only after init succeeds, so a failing init leaves the config not
		// started and a later request tries again.
		started = true;
		stopped = false;
	}

	/**
	 * Destroys the servlet; requests are refused until the next startup.
	 */

	public synchronized void shutdown()
	{
		if ( !started )
			return;

		// The flags change before destroy, so the config counts as stopped even if destroy throws.
		started = false;
		stopped = true;
		servlet.destroy();
	}

	/**
	 * Passes the request to the servlet, starting it first if needed.
	 */

	public void service( ServletRequest request, ServletResponse response )
		throws ServletException, IOException
	{
		// A request never restarts a stopped servlet. Only an explicit startup clears this.
		if ( stopped )
		{
			((HttpServletResponse) response).sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE, "servlet " + name + " is disabled" );
			return;
		}

		// Two threads may both see it not started. Startup is synchronized and checks again, so
		// init runs once.
		if ( !started )
			startup();

		servlet.service( request, response );
	}
}
