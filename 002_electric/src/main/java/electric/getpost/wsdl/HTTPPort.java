package electric.getpost.wsdl;

import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

/**
 * A port of an HTTP GET or POST binding; its <http:address> holds the url of the service.
 */

public final class HTTPPort extends Port
{
	/**
	 * parses a <port> element that holds an <http:address>
	 */
	public HTTPPort( Service service, Element element ) throws WSDLException, SchemaException
	{
		super( service, element );

		// HTTPWSDLFactory builds this only when the element holds an <http:address>.
		String location = element.getElement( HTTPBinding.HTTP_NAMESPACE, "address" ).getAttributeValue( "location" );
		if ( location == null )
			throw new WSDLException( "<http:address> is missing location attribute" );

		try
		{
			// A malformed location becomes a WSDLException carrying the same message.
			setEndpoint( location );
		}
		catch ( MalformedURLException e )
		{
			throw new WSDLException( e.getMessage() );
		}
	}

	public HTTPPort( Service service, HTTPBinding binding, String name, XURL endpoint )
	{
		super( service, binding, name, endpoint );
	}

	public Element writeWSDL( Element element )
	{
		Element port = super.writeWSDL( element );
		// The endpoint is written back as the location, so reading and then writing keeps it.
		port.addElement( "http", "address" ).setAttribute( "location", endpoint.toString() );
		return port;
	}
}
