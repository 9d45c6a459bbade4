package electric.getpost.wsdl;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * The WSDL factory of the "getpost" protocol. It publishes one HTTP binding per verb, GET and
 * POST unless addProtocol has named the verbs, and reads the bindings that hold an <http:binding>.
 */

public final class HTTPWSDLFactory implements IWSDLFactory
{
	private static final String[] DEFAULT_PROTOCOLS = { "GET", "POST" };
	/**
	 * Static, so it is shared by every factory. While empty, addPorts uses GET and POST.
	 */
	private static String[] protocols = new String[ 0 ];

	/**
	 * adds a verb, "GET" or "POST", to those published, if not already present
	 */
	public static void addProtocol( String protocol )
	{
		// Upper-cased first, so "get" and "GET" are the same verb.
		String verb = protocol.toUpperCase();
		if ( !ArrayUtil.contains( verb, protocols ) )
			protocols = (String[])ArrayUtil.addElement( protocols, verb );
	}

	public Binding newBinding( WSDL wsdl, String targetNamespace, Element element ) throws WSDLException, SchemaException
	{
		// Null tells the caller that this factory does not read the element.
		if ( element.getElement( HTTPBinding.HTTP_NAMESPACE, "binding" ) == null )
			return null;

		return new HTTPBinding( wsdl, targetNamespace, element );
	}

	public Port newPort( Service service, Element element ) throws WSDLException, SchemaException
	{
		if ( element.getElement( HTTPBinding.HTTP_NAMESPACE, "address" ) == null )
			return null;

		return new HTTPPort( service, element );
	}

	/**
	 * adds a binding named name+"HttpGet" or name+"HttpPost" per verb, and a port of that binding
	 * per url
	 */
	public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] urls, Context context ) throws WSDLException, SchemaException
	{
		// Once any verb has been added, the defaults are dropped and only the named verbs are
		// published.
		String[] verbs = (protocols.length == 0) ? DEFAULT_PROTOCOLS : protocols;

		for ( int i = 0; i < verbs.length; i++ )
		{
			// "GET" gives the suffix "HttpGet"
			String suffix = "Http"+verbs[ i ].charAt( 0 )+verbs[ i ].substring( 1 ).toLowerCase();
			HTTPBinding binding = new HTTPBinding( wsdl, wsdl.getTargetNamespace(), name+suffix, verbs[ i ], suffix, methods );
			wsdl.add( binding );

			// Without a service, only bindings and their port types are added.
			if ( service == null )
				continue;

			for ( int j = 0; j < urls.length; j++ )
				service.addPort( new HTTPPort( service, binding, (j == 0) ? name+suffix : name+suffix+j, urls[ j ] ) );
		}
	}
}
