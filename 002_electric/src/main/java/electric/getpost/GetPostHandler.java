package electric.getpost;

import electric.getpost.wsdl.HTTPWSDLFactory;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Calls an operation of a published service for an HTTP GET of <service url>/<operation>?arg=value,
 * or a POST of form data to that url. The arguments are matched to the operation's argument names
 * in its WSDL, and the result is answered as the XML document <Body>result</Body>.
 */

public final class GetPostHandler implements IServletHandler
{
	private static final String FORM = "application/x-www-form-urlencoded";
	/**
	 * A shared empty list for requests that carry no parameters.
	 */
	private static final String[][] NO_ARGS = new String[ 0 ][ 0 ];

	/**
	 * registers this class with the servlet server, and the WSDL factory of the "getpost" protocol
	 */
	public static void startup()
	{
		WSDL.addFactory( "getpost", new HTTPWSDLFactory() );
		ServletServer.addHandlerType( GetPostHandler.class );
	}

	/**
	 * Keeps no state; the server is passed to every service call.
	 */
	public GetPostHandler( ServletServer server )
	{
	}

	/**
	 * returns false unless the request is a GET or a form POST for an operation of a service
	 */
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		String pathInfo = request.getPathInfo();
		boolean post = request.getMethod().equals( "POST" );

		// The last slash must come after the first character to name both a service and an
		// operation. "/add" is declined, "/math/adder/add" goes on.
		if ( server.getRoot() == null || pathInfo == null || pathInfo.lastIndexOf( '/' ) <= 0 )
			return false;

		// Other methods, and a POST whose body is not form data, are left to other handlers.
		if ( !request.getMethod().equals( "GET" ) && !(post && request.getContentType() != null && request.getContentType().startsWith( FORM )) )
			return false;

		// "/math/adder/add" names the operation add of the service at /math/adder
		int slash = pathInfo.lastIndexOf( '/' );
		String name = pathInfo.substring( slash + 1 );
		Object service;

		try
		{
			// The service path is joined to the server root before the lookup.
			service = Registry.get( Strings.splice( server.getRoot(), pathInfo.substring( 0, slash ) ) );
		}
		catch ( RegistryException e )
		{
			// An unknown path is not an error here; the request is left to other handlers.
			return false;
		}

		if ( !(service instanceof IService) )
			return false;

		String[][] parameters = NO_ARGS;

		// The body is read as UTF-8 for exactly the declared length. A POST without a length falls
		// back to the query string.
		if ( post && request.getContentLength() > 0 )
			parameters = HTTPUtil.getParametersAsArray( new String( Streams.readFully( request.getInputStream(), request.getContentLength() ), "UTF-8" ) );
		else if ( request.getQueryString() != null )
			parameters = HTTPUtil.getParametersAsArray( request.getQueryString() );

		IService target = (IService)service;
		// The operation is chosen by name and by parameter count, so one extra parameter means no
		// operation is found and the request is declined.
		String[] argNames = getArgNames( target.getWSDL(), name, parameters.length );

		if ( argNames == null )
			return false;

		String[] args = new String[ argNames.length ];

		for ( int i = 0; i < args.length; i++ )
		{
			// A parameter matches only by its exact name; if a name repeats, the first value wins.
			args[ i ] = getParameter( parameters, argNames[ i ] );

			if ( args[ i ] == null )
			{
				response.sendError( HttpServletResponse.SC_BAD_REQUEST, "missing argument "+argNames[ i ] );
				// True means the request was handled, here with an error answer.
				return true;
			}
		}

		Value value;

		try
		{
			value = target.getReference().invoke( name, args, target.getContext() );
		}
		catch ( Throwable throwable )
		{
			// Any failure of the call, errors included, answers 500 with the throwable's text.
			response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, throwable.toString() );
			return true;
		}

		// a void operation, or a null result, answers an empty <Body/>
		LiteralWriter writer = new LiteralWriter( "Body" );
		if ( value.getObject() != null )
			writer.writeObject( value.getObject() );

		response.setStatus( HttpServletResponse.SC_OK );
		response.setContentType( "text/xml; charset=UTF-8" );
		// The document bytes become the body, declared as UTF-8 by the content type above.
		HTTPServletUtil.writeContent( request, response, writer.getDocument().getBytes() );

		return true;
	}

	/**
	 * returns the argument names of the first operation with the name and the number of
	 * arguments in the wsdl, or null if it has none
	 */
	private static String[] getArgNames( WSDL wsdl, String name, int argCount )
	{
		for ( Enumeration portTypes = wsdl.getPortTypes(); portTypes.hasMoreElements(); )
		{
			Operation[] operations = ((PortType)portTypes.nextElement()).getOperations();

			for ( int i = 0; i < operations.length; i++ )
			{
				String[] argNames = operations[ i ].getArgNames();

				if ( operations[ i ].getName().equals( name ) && argNames != null && argNames.length == argCount )
					return argNames;
			}
		}

		return null;
	}

	private static String getParameter( String[][] parameters, String name )
	{
		// Names are compared exactly and case-sensitively.
		for ( int i = 0; i < parameters.length; i++ )
			if ( parameters[ i ][ 0 ].equals( name ) )
				return parameters[ i ][ 1 ];

		return null;
	}
}
