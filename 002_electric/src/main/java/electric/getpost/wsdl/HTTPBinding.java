package electric.getpost.wsdl;

import electric.util.ArrayUtil;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * A binding of operations to HTTP GET or POST requests: each operation is called at the url of
 * its port followed by "/" and the operation name, with its arguments as form parameters, and
 * answers with its result as XML.
 */

public final class HTTPBinding extends Binding
{
	/**
	 * The namespace of the http:binding, http:operation and http:address elements.
	 */
	static final String HTTP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/http/";

	private String verb;
	private HTTPOperation[] operations = new HTTPOperation[ 0 ];

	/**
	 * parses a <binding> element that holds an <http:binding>
	 */
	public HTTPBinding( WSDL wsdl, String namespace, Element element ) throws WSDLException, SchemaException
	{
		super( wsdl, namespace, element );

		// HTTPWSDLFactory builds this only when the element holds an <http:binding>, so the lookup
		// finds one there.
		verb = element.getElement( HTTP_NAMESPACE, "binding" ).getAttributeValue( "verb" );
		if ( verb == null )
			throw new WSDLException( "<http:binding> is missing verb attribute" );

		for ( Elements e = element.getElements( "operation" ); e.hasMoreElements(); )
			operations = (HTTPOperation[])ArrayUtil.addElement( operations, new HTTPOperation( this, e.next() ) );
	}

	/**
	 * builds a binding, and a port type of the same name, for the methods
	 *
	 * @param verb "GET" or "POST"
	 * @param suffix added to the names of the messages, so they differ from those of other bindings
	 */
	public HTTPBinding( WSDL wsdl, String namespace, String name, String verb, String suffix, Method[] methods ) throws WSDLException, SchemaException
	{
		super( wsdl, namespace, name );
		this.verb = verb;

		// The port type takes the binding's own name.
		portType = new PortType( wsdl, namespace, name );
		for ( int i = 0; i < methods.length; i++ )
		{
			HTTPOperation operation = new HTTPOperation( this, methods[ i ], i, suffix );
			operations = (HTTPOperation[])ArrayUtil.addElement( operations, operation );
			portType.addOperation( operation.getOperation() );
		}

		// Only the port type is added here; addPorts adds the binding itself.
		wsdl.add( portType );
	}

	public String toString()
	{
		return "HTTPBinding( "+namespace+":"+name+", "+verb+" )";
	}

	public boolean isGet()
	{
		// Case is ignored, so "get" counts as GET; every other verb counts as not GET.
		return verb.equalsIgnoreCase( "GET" );
	}

	/**
	 * returns the http operation of the port type operation, or null if there is none
	 */
	public HTTPOperation getHTTPOperation( Operation operation )
	{
		for ( int i = 0; i < operations.length; i++ )
			if ( operations[ i ].getOperation() == operation )
				return operations[ i ];

		return null;
	}

	public Element writeWSDL( Element element )
	{
		Element binding = super.writeWSDL( element );
		// The parent writes the binding element first; the verb is then added with the "http"
		// prefix.
		binding.addElement( "http", "binding" ).setAttribute( "verb", verb );

		for ( int i = 0; i < operations.length; i++ )
			operations[ i ].writeWSDL( binding );

		return binding;
	}
}
