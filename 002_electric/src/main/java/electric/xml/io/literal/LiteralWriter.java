/*
 * Writes objects as literal XML using the same child-writer pattern as the encoded form, but the
 * writers share only Namespaces and there is no id table. Each occurrence of an object is
 * therefore written out in full. Primitive values become plain element text with no type
 * attribute. An xsi:type marker is written only through writeType(Type), which writeObject reaches
 * for runtime-typed objects. The xsi and xsd namespaces are declared on the document root the
 * first time they are needed. Arrays repeat one child per entry, named after the component type.
 * Schema elements and attributes get the target namespace prefix when their schema asks for
 * qualification.
 */
package electric.xml.io.literal;

import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;
import electric.xml.XMLDecl;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SchemaAttribute;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Class LiteralWriter writes an object graph in literal format.
 * This differs from the EncodedWriter class in that no references or shared object
 * graphs are ever written.
 * 
 */
public final class LiteralWriter implements IWriter
{
	private static final AnyType anyType = new AnyType();



	// members ================================================================
	
	private Element element;
	private Namespaces namespaces;



	/**
	 * creates an LiteralWriter around a fresh XML document of the
	 * default version.
	 */
	 
	public LiteralWriter( String root )
	{
		Document document = new Document();
		document.addChild( new XMLDecl(Document.DECLARATION) );
		element = document.setRoot(root);
		// Uses the default schema version, the same one the Element constructor uses.
		namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
	}
	
	public LiteralWriter( Element element )
	{
		this( element, new Namespaces(SchemaProperties.getDefaultSchema()) );
	}
	

	public LiteralWriter( Element element, Namespaces namespaces )
	{
		this.element = element;
		this.namespaces = namespaces;
	}
	
	private LiteralWriter( Element element, LiteralWriter writer )
	{
		this.element = element;
		// Child writers share only Namespaces; there is no id state to carry over.
		this.namespaces = writer.namespaces;
	}
	

		
	// IWriter ################################################################
	
	public String getVersion()
	{
		return namespaces.getVersion();		
	}

	public Document getDocument()
	{
		return element.getDocument();
	}
		
	
	public Element getElement()
	{
		return element;
	}
	

	public IWriter writeElement()
	{
		return new LiteralWriter( element.addElement(), this );
	}
	
	public IWriter writeElement( String name )
	{		
		return new LiteralWriter( element.addElement( name ), this );
	}

	public IWriter writeElement( String name, String namespaceURI )
	{		
		return new LiteralWriter( element.addElement( name, namespaceURI ), this );
	}

	public IWriter writeElement( Element element )
	{		
		return new LiteralWriter( this.element.addElement( element ), this );
	}

	public IWriter writeName( String name )
	{
		element.setName( name );
		return this;
	}
	
	public IWriter writeName( String name, String namespace )
	{
		element.setName( name, namespace );
		return this;
	}
		
	public IWriter writeAttribute( String name, String value )
	{
		element.setAttribute( name, value );
		return this;
	}
	
	public IWriter writeAttribute( String prefix, String name, String value )
	{
		element.setAttribute( prefix, name, value );
		return this;
	}
	
	public IWriter writeNamespace( String prefix, String namespace )
	{
		element.setNamespace( prefix, namespace );
		return this;
	}
	
	
	/**
	 * Looks up a prefix bound to the version URI with "-instance" appended, visible from this
	 * element. If none is found, it declares xsi and xsd on the document root, so lookups from any
	 * element in the tree succeed later.
	 */
	private String getXSIPrefix()
	{
		String xsi = getVersion()+"-instance";
		String prefix = element.getNamespacePrefix( xsi );
		
		if ( prefix != null )
			return prefix;
		
		element.getRoot().setNamespace( "xsi", xsi );
		element.getRoot().setNamespace( "xsd", getVersion() );
		
		return "xsi";
	}
	
	public IWriter writeType( Type type )
		throws IOException
	{
		// Only this overload writes anything; the qualified name comes from the type, resolved
		// against this element.
		element.setAttribute( getXSIPrefix(), "type", type.getName(element) );
		return this;
	}
	
	public IWriter writeType( String type )
		throws IOException
	{
		// The string form writes no type attribute in literal output; it returns this so chained
		// calls keep working.
		return this;
	}
	
	
	public Type getType( Class cls )
		throws SchemaException
	{
		return namespaces.getTypeForJavaClass( cls );
	}	
	
		
	public void writeText( String text )
	{
		if ( text != null )
			element.addChild( new Text(text) );
	}

	public void writeBoolean( boolean value )
	{
		// Literal primitives are just element text; unlike the encoded writer, no xsi:type is
		// added.
		element.setBoolean( value );
	}
	
	public void writeBoolean( String name, boolean value )
	{
		element.addElement( name ).setBoolean( value );
	}
	
	public void writeChar( char value )
	{
		element.setChar( value );
	}
	
	public void writeChar( String name, char value )
	{
		element.addElement( name ).setChar( value );
	}
	
	public void writeByte( byte value )
	{
		element.setByte( value );
	}
	
	public void writeByte( String name, byte value )
	{
		element.addElement( name ).setByte( value );
	}
	
	public void writeShort( short value )
	{
		element.setShort( value );
	}
	
	public void writeShort( String name, short value )
	{
		element.addElement( name ).setShort( value );
	}
	
	public void writeInt( int value )
	{
		element.setInt( value );
	}
	
	public void writeInt( String name, int value )
	{
		element.addElement( name ).setInt( value );
	}
	
	public void writeLong( long value )
	{
		element.setLong( value );
	}
	
	public void writeLong( String name, long value )
	{
		element.addElement( name ).setLong( value );
	}
	
	public void writeFloat( float value )
	{
		element.setFloat( value );
	}
	
	public void writeFloat( String name, float value )
	{
		element.addElement( name ).setFloat( value );
	}
	
	public void writeDouble( double value )
	{
		element.setDouble( value );
	}
	
	public void writeDouble( String name, double value )
	{
		element.addElement( name ).setDouble( value );
	}

	public void writeString( String value )
	{
		writeString( element, value );
	}

	public void writeString( String name, String value )
	{
		writeString( element.addElement(name), value );
	}
	
	private void writeString( Element element, String value )
	{
		// A null string leaves the element empty and does not mark it as nil.
		if ( value != null )
			element.addChild( new Text(value) );
	}
	

	public void writeNil()
	{
		// May declare xsi and xsd on the root as a side effect, through getXSIPrefix.
		element.setAttribute( getXSIPrefix(), "nil", "1" );
	}


	/**
	 * writes obj using a runtime type that's applicable to obj
	 */
		
	public void writeObject( String name, Object obj )
		throws IOException 
	{	
		writeElement( name ).writeObject( obj );
	}

	public void writeObject( Object obj )
		throws IOException
	{
		if ( obj == null )
			writeNil();
		else
		{
			// The Type comes from obj's own class, and it is asked to write its type marker before
			// the content.
			Type type = getType(obj.getClass());
			type.writeType( this );
			type.writeObject( this, obj );
		}
	}

	/**
	 * writes obj using type
	 */
	 
	public void writeObject( String name, Object obj, Type type )
		throws IOException
	{
		writeElement( name ).writeObject( obj, type );
	}

	public void writeObject( Object obj, Type type )
		throws IOException
	{
		// Null becomes xsi:nil. A ComplexType is sent through writeObject(Object), so the object's
		// runtime class picks the type and its marker is written. Any other type writes its
		// content directly with no marker.
		if ( obj == null )
			writeNil();
		else if ( type instanceof ComplexType )
			writeObject( obj );
		else
			type.writeObject( this, obj );
	}
	

	/**
	 * writes an array 
	 */
	 
	public void writeArray( ArrayType type, Object array ) 
		throws IOException
	{		
		Type componentType = type.getComponentType();
		int len = Array.getLength( array );
		
		// Only one dimension is described: for a component named Item, the value is Item[].
		writeAttribute( Namespaces.getPrefix(element,"http://schemas.xmlsoap.org/soap/encoding/","soapenc"), "arrayType", componentType.getName(getElement())+"[]" );
		String prefix = "";


		// When the schema qualifies elements, entries get the prefix of the type's namespace plus
		// a colon; an empty prefix leaves the names bare.
		if ( type.getSchema().getQualifyElements() )
		{
			prefix = Namespaces.getPrefix( element, type.getNamespace() );
			if ( !prefix.equals("") )
				prefix += ":";
		}
		

		for ( int i=0; i<len; i++ )
		{
			// Entries are named after the component type, for example ns1:Item, not "i" as in
			// encoded arrays.
			writeObject( prefix+componentType.getName(), Array.get(array,i), componentType );			
		}
	}
	
		/**
	 * writes obj to the schema attribute
	 */
		
	public void writeObject( SchemaAttribute schema, Object obj )
		throws IOException
	{
		// The schema writes the attribute first; afterwards the attribute is found by its schema
		// name and given the target namespace prefix.
		schema.writeObject( this, obj );

		//
		// handle attribute qualification
		//
	
		if ( schema.getSchema().getQualifyAttributes() )
		{
			String prefix = Namespaces.getPrefix( element, schema.getSchema().getTargetNamespace() );
			
			Attribute attribute = element.getAttributeObject( schema.getName() );
			// If the schema wrote no attribute under that name, nothing is prefixed.
			if ( attribute != null )
				attribute.setPrefix( prefix );
		}		
	}

	/**
	 * writes obj to the schema element
	 */
		
	public void writeObject( SchemaElement schema, Object obj )
		throws IOException
	{
		// The element is written first, and qualification is applied afterwards to the child found
		// by the schema's name.
		schema.writeObject( this, obj );

		//
		// handle element qualification
		//
	
		if ( schema.getSchema().getQualifyElements() )
		{
			String prefix = Namespaces.getPrefix( this.element, schema.getSchema().getTargetNamespace() );
			
			// The local deliberately shadows the field; the prefix itself was looked up from this
			// writer's element.
			Element element = this.element.getElement( schema.getName() );
			if ( element != null )
				element.setPrefix( prefix );
		}		
	}

}
