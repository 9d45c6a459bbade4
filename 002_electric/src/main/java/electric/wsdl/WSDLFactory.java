package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * The factory used for bindings and ports that no registered protocol claims. It reads them as
 * plain bindings and ports, and publishes nothing.
 */
public final class WSDLFactory implements IWSDLFactory
{
	/**
	 * The element is read as a plain Binding, with no protocol-specific parts.
	 */
	public Binding newBinding( WSDL wsdl, String targetNamespace, Element element ) throws WSDLException, SchemaException
	{
		return new Binding( wsdl, targetNamespace, element );
	}

	public Port newPort( Service service, Element element ) throws WSDLException, SchemaException
	{
		return new Port( service, element );
	}

	/**
	 * Empty, so this factory adds no ports for any service, whatever methods and urls are given.
	 */
	public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] urls, Context context )
	{
	}
}
