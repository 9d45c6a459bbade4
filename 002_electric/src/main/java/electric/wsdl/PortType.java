package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a wsdl document <portType> element.
 */
public final class PortType implements IQNamed
{
	//*************************************************************************
	//* fields
	//*************************************************************************
	private WSDL		wsdl;
	private String		namespace;
	private String		name;
	private Operation []	operations = new Operation[ 0 ];
	
	//*************************************************************************
	//*  constructors
	//*************************************************************************
	/**
	 * parse the specified element as a <portType> element
	 */
	public PortType( WSDL wsdl, String namespace, Element portType ) throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;		
		this.namespace = namespace;

		//required name attribute
		name = portType.getAttributeValue( "name" );
		if (name == null)
		{
			throw new WSDLException( "<portType> is missing name attribute" );
		}

		//parse children - skip <documentation>
		for (Elements e = portType.getElements( "operation" ); e.hasMoreElements(); )
		{
			addOperation( new Operation( wsdl, e.next() ) );
		}
	}

	/**
	 * Builds an empty port type without checking the name, which may be null. Operations are added
	 * later with addOperation.
	 */
	public PortType( WSDL wsdl, String namespace, String name )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
	}
	
	
	//*************************************************************************
	//* methods
	//*************************************************************************
	public String toString()
	{
		return "PortType( "+namespace+":"+name+" )";
	}

	/**
	 * @return	the WSDL document containing this port type
	 */
	public WSDL getWSDL()
	{
		return wsdl;
	}
	
	/**
	 * @return	the namespace of portType
	 */
	public String getNamespace()
	{
		return namespace;
	}
	
	/**
	 * @return	the name of portType
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * @return	an array of all the Operation objects contained in portType
	 */
	public Operation [] getOperations()
	{
		// Returns the internal array itself, so changing its slots changes this port type.
		// addOperation replaces the array rather than growing this one.
		return operations;
	}
	
	/**
	 * add the specified operation to this portType
	 */
	public void addOperation( Operation operation )
	{
		// The field is reassigned to the array returned by ArrayUtil, so operations keep the order
		// they were added in.
		operations = (Operation []) ArrayUtil.addElement( operations, operation );
	}
	
	/**
	 * @return	an enumeration of Type objects
	 */
	public Enumeration getTypes() throws SchemaException
	{
		//step 1, get all types that are contained in the messages
		Vector types = new Vector();
		for (int i=0; i<operations.length; i++)
		{
			operations[i].addDependencies( types );
		}
		
		//step 2, for all types expand linked types
		Hashtable typeTable = new Hashtable();
		// The vector from step 1 may hold the same type twice. The hashtable removes duplicates,
		// so the returned enumeration has no defined order.
		for (int i=0; i<types.size(); i++)
		{
			addDependencies( typeTable, (Type) types.elementAt( i ) );
		}
		
		//done
		return typeTable.elements();
	}

	private void addDependencies( Hashtable types, Type type ) throws SchemaException
	{
		// Already-visited types end the recursion, so cyclic or shared dependencies are walked
		// only once. Types are matched by their own equals and hashCode.
		if (types.get( type ) != null)
		{
			return;
		}
		types.put( type, type );
		
		Vector dependencies = new Vector();
		type.addDependencies( dependencies );
		Enumeration iter = dependencies.elements();
		while (iter.hasMoreElements())
		{
			addDependencies( types, (Type) iter.nextElement() );
		}
	}
	

	public void writeWSDL( Element portType )
	{
		Element e = portType.addElement( "portType" );
		// Only the local name is written, not the namespace.
		e.setAttribute( "name", name );

		for (int i=0; i<operations.length; i++)
		{
			operations[i].writeWSDL( e );
		}
	}
	
}
