package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.util.Vector;

/**
 * This class represents a wsdl document <message> element, a named list of parts.
 */
public final class Message implements IQNamed
{
	private WSDL wsdl;
	private String namespace;
	private String name;
	/**
	 * Starts empty rather than null, so the no-argument message has zero parts and loops over it
	 * work.
	 */
	private Part[] parts = new Part[ 0 ];

	/**
	 * builds the empty message that stands for an absent input or output
	 */
	public Message()
	{
	}

	/**
	 * parse the specified element as a <message> element
	 */
	public Message( WSDL wsdl, String namespace, Element element ) throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		this.namespace = namespace;

		name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<message> is missing name attribute" );

		// the parts look up their types through this message's wsdl, which is set above
		for ( Elements e = element.getElements( "part" ); e.hasMoreElements(); )
			addPart( new Part( this, e.next() ) );
	}

	public Message( WSDL wsdl, String namespace, String name, Part[] parts )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;

		for ( int i = 0; i < parts.length; i++ )
		{
			// Each part is pointed at this message before it is added, so it looks up its type
			// through this message's wsdl.
			parts[ i ].setMessage( this );
			addPart( parts[ i ] );
		}
	}

	public String toString()
	{
		return "Message( "+namespace+":"+name+" )";
	}

	public WSDL getWSDL()
	{
		return wsdl;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	public Part[] getParts()
	{
		return parts;
	}

	public int getPartCount()
	{
		return parts.length;
	}

	public Part getPart( int index )
	{
		return parts[ index ];
	}

	/**
	 * returns the part with the specified name, or null if there is none
	 */
	public Part getPart( String name )
	{
		for ( int i = 0; i < parts.length; i++ )
			if ( parts[ i ].getName().equals( name ) )
				return parts[ i ];

		return null;
	}

	private void addPart( Part part )
	{
		// Each add copies into a new array, so the message keeps its own array, not the one passed
		// to the constructor.
		parts = (Part[])ArrayUtil.addElement( parts, part );
	}

	/**
	 * adds the types of the parts to the list
	 */
	public void addDependencies( Vector list )
	{
		for ( int i = 0; i < parts.length; i++ )
			list.addElement( parts[ i ].getType() );
	}

	public void writeWSDL( Element element )
	{
		Element message = element.addElement( "message" );
		message.setAttribute( "name", name );

		for ( int i = 0; i < parts.length; i++ )
			parts[ i ].writeWSDL( message );
	}
}
