package electric.template.esp;

import electric.application.Application;
import electric.template.Template;
import electric.template.Templates;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;
import electric.util.product.Product;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to handle the processing of ESP templates.
 */
 
final public class ESPServlet extends HttpServlet
{


	static final String[][] NO_ARGS = new String[0][0];
	
	Templates templates = new Templates();
	ServletContext context;
	private Application app;


	/**
	 * Initialization code for the servlet. Starts a hosted application rooted at the
	 * web application's directory if the product isn't already started.
	 *
	 * @param config configuration data for the servlet
	 * @exception ServletException
	 */
	
	public void init( ServletConfig config ) throws ServletException
	{
		// Only the first init in a JVM where the product is not yet running starts a hosted
		// Application; later servlets reuse the running product, and app stays null for them.
		super.init( config );
		
		if ( ! Product.isStarted() )
		{
			// getRealPath("WEB-INF") names the web application's WEB-INF directory. For example
			// "/srv/shop/WEB-INF" becomes the application root "/srv/shop/".
			String realPath = config.getServletContext().getRealPath( "WEB-INF" );
			String appPath = realPath.substring( 0, realPath.lastIndexOf( "WEB-INF" ) );
	
			app = new Application( appPath );

			app.setHosted( true );
			app.start();

			// The class loader is set only when this servlet started the product itself.
			ClassLoaders.setClassLoader( getClass().getClassLoader() );
		}

		context = config.getServletContext();
	}


	/**
	 * Services ESP requests. The path info or servlet path information is used to construct a 
	 * file path for the template to open. Any query data and posted data are used to initialize
	 * the parameters in the template. If the template throws a RedirectException, it is acted 
	 * upon. Any other exceptions are trapped and a description of the exception returned to
	 * the client.
	 * 
	 * @param request servlet request data
	 * @param response servlet response information
	 * @exception ServletException
	 * @exception IOException
	 */
	
	protected void service( HttpServletRequest request, HttpServletResponse response ) 
	    throws ServletException, IOException
	{
		String path = request.getPathInfo();

		// With an extension mapping such as *.esp, the path info is null and the template is named
		// by the servlet path.
		if ( path == null || path.equals( "" ))
			path = request.getServletPath();

		path = context.getRealPath( path );

		String root = context.getRealPath( "/" );

		// Requests whose real path resolves outside the web application root get a 404. The check
		// runs only when both paths resolve.
		if ( path != null && root != null && ! isInside( root, path ))
		{
			response.sendError( HttpServletResponse.SC_NOT_FOUND );

			return;
		}

		// These headers are set before the template is loaded, so error output from
		// handleException also goes out as a 200 text/html response.
		response.setDateHeader( "Date", new Date().getTime() );		
		response.setContentType( "text/html" );		
		response.setStatus( HttpServletResponse.SC_OK );

		Template template = null;
				
		try
		{
			template = templates.getTemplate( path );
		}
		catch ( Exception e )
		{
			handleException( e, response );

			return;
		}

		Hashtable hashtable = new Hashtable();

		String[][] parameters = NO_ARGS;

		if ( request.getQueryString() != null )		
			parameters = HTTPUtil.getParametersAsArray( request.getQueryString() );
					
		// A body is read only for POST with a positive declared length. The exact length is read,
		// so chunked bodies with no length are ignored.
		if ( request.getMethod().equalsIgnoreCase( "post" ) && request.getContentLength() > 0 )
		{
			byte[] input = Streams.readFully( request.getInputStream(), request.getContentLength() );

			// Decodes with the platform default charset.
			String body = new String( input );
			
			String[][] post = HTTPUtil.getParametersAsArray( body );

			for (int i=0; i<post.length; i++)
				hashtable.put(post[i][0], post[i][1]);		

			Strings.substitute( parameters, post );	
		}

			
		// Query entries are put after the posted ones, so a name present in both keeps the value
		// from parameters.
		for (int i=0; i<parameters.length; i++)
			hashtable.put(parameters[i][0], parameters[i][1]);		

		
		template.setParameters( hashtable );
		
		// the Java calls of a page, such as the console's, get at the request on the thread context
		Context.thread().setProperty( "httpRequest", request );
				
		try
		{
			// The whole template is rendered before anything is written. That lets Content-Length
			// be set exactly, and a RedirectException thrown mid-render can still redirect because
			// no output has been sent.
			byte[] body = template.asString().getBytes();

			response.setContentLength( body.length );
			response.getOutputStream().write( body );
		}
		catch ( RedirectException e )
		{
			response.sendRedirect( e.getPath() );
		}
		catch ( Exception e )
		{
			handleException( e, response );
		}
		finally
		{
			Context.thread().removeProperty( "httpRequest" );
		}
	}


	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * stops root "/app" from matching "/apple/x".
	 */
	private static boolean isInside( String root, String path ) throws IOException
	{
		String base = new File( root ).getCanonicalPath();
		String target = new File( path ).getCanonicalPath();
		String prefix = base.endsWith( File.separator ) ? base : base + File.separator;

		return target.equals( base ) || target.startsWith( prefix );
	}


	/**
	 * A description of the exception is sent to the client.
	 * 
	 * @param exception exception that caused the problem
	 * @param response response information to client
	 * @exception IOException
	 */
		
	private void handleException( Exception exception, HttpServletResponse response ) 
	    throws IOException
	{
		// The stack trace of the exception becomes the response body, with its length set to
		// match.
		ByteArrayOutputStream out;
		
		out = new ByteArrayOutputStream();
		
		exception.printStackTrace( new PrintStream( out ));

		byte[] body = out.toByteArray();
		
		response.setContentLength( body.length );
			
		response.getOutputStream().write( body );		
	}

	/**
	 * Stops the hosted application when the servlet is unloaded.
	 */
		
	public void destroy()
	{
		// Only an application this servlet started in init is stopped.
		if ( app != null )
			app.stop();
	}
}
