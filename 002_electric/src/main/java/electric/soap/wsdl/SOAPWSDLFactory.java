package electric.soap.wsdl;

import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.PortType;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * The WSDL factory of the "soap" protocol. It reads bindings and ports that carry
 * <soap:binding> and <soap:address> elements, and publishes methods as a SOAP port type,
 * binding and ports.
 * <p>
 * Publishing reads these properties of the context: "style" (rpc or document, by default the
 * default style of SOAPBinding or else rpc), "namespace" (the namespace of the rpc wrapper
 * elements) and "soapAction" (a String or an ISOAPAction; by default the operation name).
 */
public final class SOAPWSDLFactory implements IWSDLFactory
{
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";

	public static void startup()
	{
		WSDL.addFactory( "soap", new SOAPWSDLFactory() );
	}

	public Binding newBinding( WSDL wsdl, String targetNamespace, Element element ) throws WSDLException, SchemaException
	{
		// A null result means the element is not a SOAP binding, so it is not read as one.
		if ( element.getElement( SOAP_NAMESPACE, "binding" ) == null )
			return null;

		return new SOAPBinding( wsdl, targetNamespace, element );
	}

	public Port newPort( Service service, Element element ) throws WSDLException, SchemaException
	{
		// As with bindings, a port without soap:address yields null rather than an error.
		if ( element.getElement( SOAP_NAMESPACE, "address" ) == null )
			return null;

		return new SOAPPort( service, element );
	}

	/**
	 * adds a port type and a binding named after the local name, and a port for each url
	 */
	public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] urls, Context context ) throws WSDLException, SchemaException
	{
		// The style is taken from the context first, then from SOAPBinding's default style, and
		// finally defaults to "rpc".
		String style = context.getStringProperty( "style" );
		if ( style == null )
			style = SOAPBinding.getDefaultStyle();
		// Any value other than rpc, compared ignoring case, is treated as document when the
		// namespace is chosen below. The style string itself is stored as given.
		if ( style == null )
			style = "rpc";

		// document style has no wrapper namespace, which makes its messages literal
		String namespace = style.equalsIgnoreCase( "rpc" ) ? context.getStringProperty( "namespace" ) : null;
		// The same soapAction value, a String or an ISOAPAction, is handed to every operation
		// unchanged.
		Object action = context.getProperty( "soapAction" );

		String localName = Strings.getLocalJavaName( name );
		String targetNamespace = wsdl.getTargetNamespace();

		PortType portType = new PortType( wsdl, targetNamespace, localName );
		SOAPBinding binding = new SOAPBinding( wsdl, targetNamespace, localName+"Soap", portType, style );

		for ( int i = 0; i < methods.length; i++ )
		{
			SOAPOperation operation = new SOAPOperation( binding, methods, i, namespace, null, action );
			// The port type gets the very Operation instance the SOAP operation holds.
			// getSOAPOperation depends on this, because it matches by identity.
			portType.addOperation( operation.operation );
			binding.addOperation( operation );
		}

		// The port type and binding are added even when there is no service to add ports to.
		wsdl.add( portType );
		wsdl.add( binding );

		if ( service == null )
			return;

		// Port names get an index from the second url on. For local name "Calc" with three urls:
		// CalcSoap, CalcSoap1, CalcSoap2.
		for ( int i = 0; i < urls.length; i++ )
			service.addPort( new SOAPPort( service, binding, (i == 0) ? localName+"Soap" : localName+"Soap"+i, urls[ i ] ) );
	}
}
