/*
 * Represents a WSDL port bound to SOAP. Parsing a <port> element reads the location of its
 * <soap:address> child and sets it as the endpoint, and writing adds that element back with the
 * endpoint as its location. The second constructor builds a port for publishing from an endpoint
 * that is already an XURL.
 */
package electric.soap.wsdl;

import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

/**
 * A port whose endpoint is given by a <soap:address> element.
 */
public final class SOAPPort extends Port
{
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";

	public SOAPPort( Service service, Element element ) throws WSDLException, SchemaException
	{
		super( service, element );

		Element address = element.getElement( SOAP_NAMESPACE, "address" );
		String location = (address == null) ? null : address.getAttributeValue( "location" );
		// A missing <soap:address> and one without a location attribute both end here, so a parsed
		// port is only built with a location.
		if ( location == null )
			throw new WSDLException( "<port> "+name+" is missing a <soap:address> location" );

		try
		{
			setEndpoint( location );
		}
		catch ( MalformedURLException e )
		{
			// The MalformedURLException becomes a WSDLException, so callers of this constructor
			// handle one failure type.
			throw new WSDLException( "bad <soap:address> location "+location );
		}
	}

	public SOAPPort( Service service, Binding binding, String name, XURL endpoint )
	{
		super( service, binding, name, endpoint );
	}

	public Element writeWSDL( Element element )
	{
		Element port = super.writeWSDL( element );
		port.addElement( "soap", "address" ).setAttribute( "location", endpoint.toString() );

		return port;
	}
}
