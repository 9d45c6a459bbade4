package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * Builds the bindings and ports of one protocol, either from WSDL elements or from the methods
 * of a published Java class. Factories are registered with WSDL.addFactory().
 */
public interface IWSDLFactory
{
	/**
	 * returns a binding read from the <binding> element, or null if the element is not of this
	 * protocol
	 */
	Binding newBinding( WSDL wsdl, String targetNamespace, Element element ) throws WSDLException, SchemaException;

	/**
	 * returns a port read from the <port> element, or null if the element is not of this protocol
	 */
	Port newPort( Service service, Element element ) throws WSDLException, SchemaException;

	/**
	 * adds a port type and a binding for the methods to the wsdl, and one port per url to the
	 * service; service is null when there are no urls
	 */
	void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] urls, Context context ) throws WSDLException, SchemaException;
}
