package electric.servlet.dispatcher;

import electric.servlet.Config;
import electric.util.ArrayUtil;
import electric.util.http.HTTPUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Dispatches a request to the servlet of a Config. The url is the full request URI of the
 * target, with an optional query; it is null for a dispatcher found by servlet name, which
 * passes the request on unchanged.
 */

public final class ServletRequestDispatcher implements RequestDispatcher
{
	private Config config;
	private String uri;
	private String query;

	public ServletRequestDispatcher( Config config, String url )
	{
		this.config = config;

		// The url "/app/s?a=1" gives uri "/app/s" and query "a=1". "/app/s?" gives an empty query.
		int index = url == null ? -1 : url.indexOf( '?' );
		this.uri = index == -1 ? url : url.substring( 0, index );
		this.query = index == -1 ? null : url.substring( index + 1 );
	}

	/**
	 * Clears the response buffer and lets the target servlet answer the request, which it
	 * sees with the URI, paths and parameters of the url.
	 */

	public void forward( ServletRequest request, ServletResponse response )
		throws ServletException, IOException
	{
		// The buffer is cleared before the target writes, so only the target's output is sent.
		response.resetBuffer();

		if ( uri == null )
			config.service( request, response );
		else
			config.service( new ForwardedRequest( (HttpServletRequest) request ), response );
	}

	/**
	 * Adds the output of the target servlet to the response. The request keeps its own paths;
	 * those of the url are given in the javax.servlet.include attributes.
	 */

	public void include( ServletRequest request, ServletResponse response )
		throws ServletException, IOException
	{
		// A named dispatcher sets no include attributes.
		if ( uri != null )
		{
			request.setAttribute( "javax.servlet.include.request_uri", uri );
			request.setAttribute( "javax.servlet.include.context_path", config.getContext().getPath() );
			request.setAttribute( "javax.servlet.include.servlet_path", config.getServletPath( uri ) );
			if ( query != null )
				request.setAttribute( "javax.servlet.include.query_string", query );
		}

		config.service( request, response );
	}

	/**
	 * The request as the target of a forward sees it.
	 */

	private final class ForwardedRequest extends HttpServletRequestWrapper
	{
		private Hashtable parameters;

		ForwardedRequest( HttpServletRequest request )
		{
			super( request );
		}

		public String getRequestURI()
		{
			return uri;
		}

		public String getQueryString()
		{
			// When the url has no query, the original request's query is kept.
			return query == null ? super.getQueryString() : query;
		}

		public String getServletPath()
		{
			return config.getServletPath( uri );
		}

		public String getPathInfo()
		{
			String contextPath = getContextPath();
			// A context path of "/" counts as zero characters. For uri "/app/s/info", context
			// "/app" and servlet path "/s", length is 6 and the path info is "/info". When nothing
			// remains, the result is "", not null.
			int length = getServletPath().length() + (contextPath.equals( "/" ) ? 0 : contextPath.length());
			return length >= uri.length() ? "" : uri.substring( length );
		}

		public String getParameter( String name )
		{
			String[] values = getParameterValues( name );
			// Returns the first value, which comes from the url's query when the query has that
			// name.
			return values == null ? null : values[ 0 ];
		}

		public String[] getParameterValues( String name )
		{
			return (String[]) getParameterMap().get( name );
		}

		public Enumeration getParameterNames()
		{
			// The cast holds because getParameterMap always returns the Hashtable built below.
			return ((Hashtable) getParameterMap()).keys();
		}

		/**
		 * The values from the url's query come before those of the original request.
		 */

		public synchronized Map getParameterMap()
		{
			// The map is built once and cached. Synchronization makes concurrent first calls share
			// a single map.
			if ( parameters == null )
			{
				parameters = new Hashtable( super.getParameterMap() );
				Hashtable added = HTTPUtil.getParametersAsHashtable( query == null ? "" : query );
				for ( Enumeration e = added.keys(); e.hasMoreElements(); )
				{
					String name = (String) e.nextElement();
					String[] values = (String[]) added.get( name );
					String[] old = (String[]) parameters.get( name );
					// Values from the query are placed in front of the request's values under the
					// same name.
					parameters.put( name, old == null ? values : ArrayUtil.addElements( values, old ));
				}
			}

			return parameters;
		}
	}
}
