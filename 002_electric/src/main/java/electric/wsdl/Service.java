package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.util.Hashtable;

public final class Service implements IQNamed
{
	//*************************************************************************
	//* fields
	//*************************************************************************
	private WSDL		wsdl;
	private String		namespace;
	private String		name;
	private String		documentation;
	private Port []		ports = new Port[ 0 ];

	private Hashtable	portClassToOperations = new Hashtable();
	private Hashtable	nameToOperations = null;
	private Hashtable	methodToOperation = new Hashtable();
	
	//*************************************************************************
	//*  constructors
	//*************************************************************************
	public Service( WSDL wsdl, String namespace, Element service ) throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;		
		this.namespace = namespace;

		//required name attribute
		name = service.getAttributeValue( "name" );
		if (name == null)
		{
			throw new WSDLException( "<service> is missing name attribute" );
		}

		//optional <documentation>
		documentation = service.getTextString( "documentation" );

		//parse all ports
		for (Elements e = service.getElements( "port" ); e.hasMoreElements(); )
		{
			// The WSDL creates each port with this service as its owner, so the port can refer
			// back to it.
			addPort( wsdl.newPort( this, e.next() ) );
		}
	}

	/**
	 * The service name comes from the WSDL document, not from an element. Ports are supplied
	 * afterwards through addPort.
	 */
	public Service( WSDL wsdl, String namespace, String documentation )
	{
		this.wsdl = wsdl;		
		this.namespace = namespace;
		this.name = wsdl.getName();
		this.documentation = documentation;
	}
	
	//*************************************************************************
	//* methods
	//*************************************************************************
	public String toString()
	{
		return "Service( "+namespace+":"+name+" )";
	}

	/**
	 * @return	the WSDL document containing this service
	 */
	public WSDL getWSDL()
	{
		return wsdl;
	}
	
	/**
	 * @return	the namespace of service
	 */
	public String getNamespace()
	{
		return namespace;
	}
	
	/**
	 * @return	the name of service
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * @return	the documentation, or null if no <documentation> element was specified
	 */
	public String getDocumentation()
	{
		return documentation;
	}

	/**
	 * add the specified port to the service
	 */
	public void addPort( Port port )
	{
		ports = (Port []) ArrayUtil.addElement( ports, port );
	}
	
	/**
	 * @return an array of all ports that are contained in this service
	 */
	public Port [] getPorts()
	{
		// Returns the internal array, not a copy.
		return ports;
	}
	

	/**
	 * @return an Operations instance containing all the operations defined by
	 * portClass.
	 * 
	 * @param portClass	a generated port class
	 */
	public synchronized Operations getOperations( Class portClass )
	{
		// Results are cached per port class and never dropped. Ports added after the first call
		// for a class are not reflected in that cached result.
		Operations operations = (Operations) portClassToOperations.get( portClass );
		if (operations != null)
		{
			return operations;
		}

		operations = new Operations( wsdl );
		for (int i=0; i<ports.length; i++)
		{
			// Matches ports whose class is portClass or a subclass or implementation of it. One
			// Operations can merge the bindings of several ports.
			if (portClass.isAssignableFrom( ports[ i ].getClass() ))
			{
				operations.addOperations( ports[ i ].getBinding().getOperations() );
			}
		}

		portClassToOperations.put( portClass, operations );
		
		return operations;
	}


	public void writeWSDL( Element definitions )
	{
		Element e = definitions.addElement( "service" );
		e.setAttribute( "name", name );

		// The <documentation> element is omitted when none was parsed or given.
		if (documentation != null)
		{
			e.addElement( "documentation" ).setText( documentation );
		}

		for (int i=0; i<ports.length; i++)
		{
			ports[ i ].writeWSDL( e );
		}
	}
	
}
