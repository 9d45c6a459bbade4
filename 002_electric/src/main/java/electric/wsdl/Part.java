/*
 * Represents one part of a WSDL message, typed either by a schema type or by a schema element.
 * Parsing reads the name and documentation, then takes the type attribute if it is present and
 * otherwise the element attribute. Either one is resolved through the owning message's WSDL, and
 * when an element is used the part's type is taken from that element. The other constructors take
 * the type or element directly and leave the message unset until setMessage is called. writeWSDL
 * writes an element reference when one is held and a type reference otherwise.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;

public final class Part
{
	private Message message;
	private String name;
	private SchemaElement element;
	private Type type;
	private String documentation;
	
	/**
	 * message must be non-null, because both the type lookup and the element lookup go through its
	 * WSDL.
	 */
	public Part( Message message, Element element ) throws WSDLException, SchemaException
	{
		this.message = message;
		
		name = element.getAttributeValue( "name" );
		if ( name == null )
			throw new WSDLException( "<part> is missing name attribute" );

		// get any documentation
		documentation = element.getTextString( "documentation" );
		
		String typeName = element.getAttributeValue( "type" );
		if ( typeName != null )
		{
			// get type directly from wsdl doc
			this.type = message.getWSDL().getType( element.getQName( typeName ) );
		} else
		{
			String elementName = element.getAttributeValue( "element" );
			if ( elementName == null )
				throw new WSDLException( "<part> is missing type or element attribute" );

			this.element = message.getWSDL().getElement( element.getQName( elementName ) );
			this.type = this.element.getType();
		}
	}

	/**
	 * A type that asks for schema-element use also keeps its schema element, so writeWSDL emits an
	 * element attribute rather than a type attribute for it.
	 */
	public Part( String name, Type type, String documentation ) throws SchemaException
	{
		this.name = name;
		if ( type.useSchemaElement() )
			this.element = type.getSchemaElement();
		this.type = type;
		this.documentation = documentation;
	}

	public Part( String name, SchemaElement element, String documentation ) throws SchemaException
	{
		this.name = name;
		this.element = element;
		this.type = element.getType();
		this.documentation = documentation;
	}

	public String toString()
	{
		// Makes the same element-first choice that writeWSDL makes.
		if ( element != null )
			return "Part( name="+name+", element="+element+" )";
		else
			return "Part( name="+name+", type="+type+" )";
	}

	public String getName()
	{
		return name;
	}

	public Message getMessage()
	{
		return message;
	}

	public void setMessage( Message message )
	{
		this.message = message;
	}
	
	public Type getType()
	{
		return type;
	}

	public void setType( Type type )
	{
		this.type = type;
	}

	public SchemaElement getSchemaElement()
	{
		return element;
	}

	public Class getJavaClass() throws SchemaException
	{
		return type.getJavaClass();
	}

	public String getJavaName() throws SchemaException
	{
		return type.getJavaName();
	}

	public void writeWSDL( Element element )
	{
		Element part = element.addElement( "part" );
		part.setAttribute( "name", name );
		if ( documentation != null )
			part.addElement( "documentation" ).setText( documentation );
		
		if ( this.element != null )
		{
			// The name is computed against the new part element, which is the node the attribute
			// will sit on.
			part.setAttribute( "element", this.element.getName( part ) );
		} else
			part.setAttribute( "type", type.getName( part ) );
	}
}
