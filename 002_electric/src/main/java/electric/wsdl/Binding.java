/*
 * Models a WSDL binding that links a name in a namespace to a port type, either parsed from a
 * binding element or built directly from a namespace and name. The parsing constructor requires
 * the name and type attributes and resolves the type to a port type through the owning WSDL.
 * writeWSDL writes those same two attributes back, prefixing the port type name with tns:.
 * getOperations always returns the same empty array, and getTypes passes through to the port type.
 */
package electric.wsdl;

import electric.util.IQNamed;
import electric.util.reflect.IOperation;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;

public class Binding implements IQNamed
{
	/**
	 * Shared zero-length array that every call to getOperations returns.
	 */
	private static IOperation[] NO_OPERATIONS = new IOperation[ 0 ];

	protected WSDL wsdl;
	protected String namespace;
	protected String name;

	protected PortType portType;
	
	public Binding( WSDL wsdl, String namespace, Element element ) throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		
		// get binding name
		name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<binding> is missing name attribute" );
		
		// get port type
		String type = element.getAttributeValue( "type" );
		if ( type == null )
			throw new WSDLException( "<binding> is missing type attribute" );
		portType = wsdl.getPortType( element.getQName( type ) );
	}

	/**
	 * Leaves portType null, and getTypes and writeWSDL both dereference it, so portType must be
	 * assigned before either is called.
	 */
	public Binding( WSDL wsdl, String namespace, String name )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
	}

	public String toString()
	{
		return "Binding( "+namespace+":"+name+" )";
	}

	public WSDL getWSDL()
	{
		return wsdl;
	}

	public Namespaces getNamespaces()
	{
		return wsdl.getNamespaces();
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	public PortType getPortType()
	{
		return portType;
	}

	public IOperation[] getOperations()
	{
		return NO_OPERATIONS;
	}
	
	public Enumeration getTypes() throws SchemaException
	{
		return portType.getTypes();
	}

	public Element writeWSDL( Element element )
	{
		Element binding = element.addElement( "binding" );
		binding.setAttribute( "name", name );
		binding.setAttribute( "type", "tns:"+portType.getName() );
		return binding;
	}
}
