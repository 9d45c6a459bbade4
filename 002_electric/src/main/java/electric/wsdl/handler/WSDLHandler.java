package electric.wsdl.handler;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.util.Strings;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the WSDL of a published service at the url of the service followed by ".wsdl". The
 * port addresses in the returned document are the url of the service on the server that got the
 * request.
 */
public final class WSDLHandler implements IServletHandler
{
	/**
	 * registers this class with the servlet server so requests are offered to it
	 */
	public static void startup()
	{
		ServletServer.addHandlerType( WSDLHandler.class );
	}

	/**
	 * Keeps no state; each service call is given the server again.
	 */
	public WSDLHandler( ServletServer server )
	{
	}

	/**
	 * answers a GET for <service path>.wsdl; returns false for anything else, or when there is
	 * no service at that path
	 */
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		String pathInfo = request.getPathInfo();

		// Returns false rather than failing, so other handlers may take the request. A null root
		// or path info leaves nothing to look up.
		if ( server.getRoot() == null || pathInfo == null || !pathInfo.endsWith( ".wsdl" ) || !request.getMethod().equals( "GET" ) )
			return false;

		// For example, "/math.wsdl" gives "/math".
		String servicePath = pathInfo.substring( 0, pathInfo.length() - ".wsdl".length() );
		Object service;

		try
		{
			service = Registry.get( Strings.splice( server.getRoot(), servicePath ) );
		}
		catch ( RegistryException e )
		{
			// A registry error is treated as no service, so the request falls through.
			return false;
		}

		if ( !(service instanceof IService) )
			return false;

		WSDL wsdl = ((IService)service).getWSDL();
		if ( wsdl == null )
			return false;

		// the cached document is shared, so the addresses are changed in a copy
		Document document = new Document( wsdl.getDocument() );
		// Every port points at this server's path for the service, whatever address the wsdl was
		// built with.
		setAddresses( document, Strings.splice( server.getPath().toString(), servicePath ) );

		response.setStatus( 200 );
		response.setContentType( "text/xml; charset=UTF-8" );
		HTTPServletUtil.writeContent( request, response, document.getBytes() );

		return true;
	}

	/**
	 * sets the location of the address, soap or http, of every port in the document
	 */
	private static void setAddresses( Document document, String endpoint )
	{
		for ( Elements services = document.getRoot().getElements( "service" ); services.hasMoreElements(); )
		{
			for ( Elements ports = services.next().getElements( "port" ); ports.hasMoreElements(); )
			{
				Element address = ports.next().getElement( "address" );
				// Ports without an address element are left as they are.
				if ( address != null )
					address.setAttribute( "location", endpoint );
			}
		}
	}
}
