/*
 * Models a WSDL port that names a binding and, optionally, an endpoint address. The parsing
 * constructor requires the name and binding attributes and resolves the binding through the
 * service's WSDL; the endpoint then stays null until a setter assigns one. writeWSDL emits only
 * the name and a tns:-prefixed binding reference.
 */
package electric.wsdl;

import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

public class Port
{
	protected Service service;
	protected String name;
	protected Binding binding;
	protected XURL endpoint;

	public Port( Service service, Element element ) throws WSDLException, SchemaException
	{
		this.service = service;
	
		name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<port> is missing name attribute" );

		String bind = element.getAttributeValue( "binding" );
		if ( bind == null )
			throw new WSDLException( "<port> is missing binding attribute" );

		this.binding = service.getWSDL().getBinding( element.getQName( bind ) );
	}

	public Port( Service service, Binding binding, String name, XURL endpoint )
	{
		this.service = service;
		this.binding = binding;
		this.name = name;
		this.endpoint = endpoint;
	}

	public String toString()
	{
		return "Port( "+name+" )";
	}

	public String getName()
	{
		return name;
	}

	public Service getService()
	{
		return service;
	}

	public Binding getBinding()
	{
		return binding;
	}

	public XURL getEndpoint()
	{
		return endpoint;
	}

	public void setEndpoint( XURL endpoint )
	{
		this.endpoint = endpoint;
	}
	
	/**
	 * If the string is malformed, the XURL constructor throws before the assignment runs, so the
	 * previous endpoint is kept.
	 */
	public void setEndpoint( String url ) throws MalformedURLException
	{
		this.endpoint = new XURL( url );
	}
	
	/**
	 * Returns the new port element so that more children can be added to it; the endpoint is not
	 * written here.
	 */
	public Element writeWSDL( Element element )
	{
		Element port = element.addElement( "port" );
		port.setAttribute( "name", name );
		port.setAttribute( "binding", "tns:"+binding.getName() );
		
		return port;
	}
}
