/*
 * Builds SOAP-encoded XML into an element tree, with one writer per current element. writeElement
 * adds a child and returns a new writer on it that shares this writer's Namespaces and Ids, so a
 * whole output tree uses one id table. Primitive writes tag their element with an xsi:type naming
 * the matching xsd type. Objects pass through write, which emits a multi-reference object once and
 * refers back to it by href on repeats. When Ids has a root element, object bodies go into
 * separate children of that root and only an href is left inline. Arrays get a soapenc:arrayType
 * attribute and one "i" child per entry.
 */
package electric.xml.io.encoded;

import electric.util.IIDGenerator;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;
import electric.xml.XMLDecl;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.SchemaAttribute;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Class EncodedWriter is an implementation of IWriter for writing SOAP
 * encoded XML.
 * 
 */
public final class EncodedWriter implements IWriter
{
	// members ================================================================
	
	private Element element;
	/**
	 * Resolves Java classes to Types and holds the schema version; child writers share this
	 * instance.
	 */
	private Namespaces namespaces;
	/**
	 * Object-to-id table shared with every child writer, so an object reached twice anywhere in
	 * the tree maps to one id.
	 */
	private Ids ids;
	


	/**
	 * creates an EncodedWriter around a fresh XML document of the
	 * default version.
	 */

	public EncodedWriter( String root )
	{
		this( root, SchemaProperties.getDefaultSchema() );
	}

	public EncodedWriter( String root, String version )
	{
		Document document = new Document();
		// The XML declaration is added before the root so it precedes the root element in the
		// document.
		document.addChild( new XMLDecl( Document.DECLARATION ) );
		init( document.setRoot(root), version );
	}
	
	
	public EncodedWriter( Element element )
	{
		this( element, SchemaProperties.getDefaultSchema() );
	}
	
	public EncodedWriter( Element element, String version )
	{
		init( element, version );
	}

	public EncodedWriter( Element element, Namespaces namespaces )
	{	
		this( element, namespaces, null );
	}

	public EncodedWriter( Element element, Namespaces namespaces, Element root )
	{
		this.element = element;
		this.namespaces = namespaces;
		// A non-null root makes write place multi-reference bodies under that element; with null,
		// bodies are written inline with an id attribute.
		ids = new Ids( root );
	}
	
	/**
	 * Child writers reuse the parent's Namespaces and Ids instead of creating new ones, which
	 * keeps ids unique across the whole output.
	 */
	private EncodedWriter( Element element, EncodedWriter writer )
	{
		this.element = element;		
		this.namespaces = writer.namespaces;
		this.ids = writer.ids;
	}
	
	
	
	

		
	// IWriter ################################################################
	
	private void init( Element element, String version )
		{
	  this.element = element;
		namespaces = new Namespaces(version);
		// Ids built with no root element, so multi-reference objects from these constructors are
		// written inline.
		ids = new Ids( null );
		// The primitive writers below use the literal prefixes "xsi" and "xsd:", which these
		// declarations bind; xsi is the version URI with "-instance" appended.
		element.setNamespace( "xsi", version+"-instance" );
		element.setNamespace( "xsd", version );
	}
	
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
		// The new writer points at the added child, while this writer keeps pointing at the parent
		// for further siblings.
		return new EncodedWriter( element.addElement(), this );
	}
	
	public IWriter writeElement( String name )
	{		
		return new EncodedWriter( element.addElement( name ), this );
	}

	public IWriter writeElement( String name, String namespaceURI )
	{		
		return new EncodedWriter( element.addElement( name, namespaceURI ), this );
	}

	public IWriter writeElement( Element element )
	{		
		return new EncodedWriter( this.element.addElement( element ), this );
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
	
	public IWriter writeType( Type type )
		throws IOException
	{
		// The type name is resolved against this element so it can use namespace prefixes declared
		// in this element's scope.
		return writeType( type.getName(element) );
	}
	
	public IWriter writeType( String type )
		throws IOException
	{
		element.setAttribute( "xsi", "type", type );
		return this;
	}
	
	
	public Type getType( Class cls )
		throws SchemaException
	{
		return namespaces.getTypeForJavaClass( cls );
	}	

	
	public void writeText( String text )
	{
		// A null text adds no node and leaves the element unchanged.
		if ( text != null )
			element.addChild( new Text(text) );
	}

	public void writeBoolean( boolean value )
	{
		writeBoolean( element, value );
	}

	public void writeBoolean( String name, boolean value )
	{
		writeBoolean( element.addElement(name), value );
	}

	private void writeBoolean( Element element, boolean value )
	{		
		element.setAttribute( "xsi", "type", "xsd:boolean" );
		element.setBoolean( value );
	}


	public void writeChar( char value )
	{
		writeChar( element, value );
	}
	
	public void writeChar( String name, char value )
	{
		writeChar( element.addElement( name ), value );
	}
	
	private void writeChar( Element element, char value )
	{		
		// Java char is written as an xsd:unsignedShort value, since that is the type this writer
		// uses for it.
		element.setAttribute( "xsi", "type", "xsd:unsignedShort" );
		element.setChar( value );
	}


	public void writeByte( byte value )
	{
		writeByte( element, value );
	}

	public void writeByte( String name, byte value )
	{
		writeByte( element.addElement(name), value );
	}

	private void writeByte( Element element, byte value )
	{
		element.setAttribute( "xsi", "type", "xsd:byte" );
		element.setByte( value );
	}


	public void writeShort( short value )
	{
		writeShort( element, value );
	}
	
	public void writeShort( String name, short value )
	{
		writeShort( element.addElement(name), value );
	}
	
	private void writeShort( Element element, short value )
	{
		element.setAttribute( "xsi", "type", "xsd:short" );
		element.setShort( value );
	}
	
	
	public void writeInt( int value )
	{
		writeInt( element, value );
	}

	public void writeInt( String name, int value )
	{
		writeInt( element.addElement(name), value );
	}

	private void writeInt( Element element, int value )
	{
		element.setAttribute( "xsi", "type", "xsd:int" );
		element.setInt( value );
	}
		
	
	public void writeLong( long value )
	{
		writeLong( element, value );
	}

	public void writeLong( String name, long value )
	{
		writeLong( element.addElement(name), value );
	}
	
	private void writeLong( Element element, long value )
	{
		element.setAttribute( "xsi", "type", "xsd:long" );
		element.setLong( value );
	}
	
	
	public void writeFloat( float value )
	{
		writeFloat( element, value );
	}
	
	public void writeFloat( String name, float value )
	{
		writeFloat( element.addElement(name), value );
	}

	private void writeFloat( Element element, float value )
	{
		element.setAttribute( "xsi", "type", "xsd:float" );
		element.setFloat( value );
	}
	
	
	public void writeDouble( double value )
	{
		writeDouble( element, value );
	}
	
	public void writeDouble( String name, double value )
	{
		writeDouble( element.addElement( name ), value );
	}
	
	private void writeDouble( Element element, double value )
	{		
		element.setAttribute( "xsi", "type", "xsd:double" );
		element.setDouble( value );
	}
	
	
	public void writeString( String name, String value )
	{
		writeString( element.addElement(name), value );
	}
	
	public void writeString( String value )
	{
		writeString( element, value );
	}
	
	private void writeString( Element element, String value )
	{		
		element.setAttribute( "xsi", "type", "xsd:string" );
		// A null string still gets xsi:type but no text, so it reads as an empty string element
		// rather than as nil.
		if ( value != null )
			element.addChild( new Text(value) );
	}
	

	public void writeNil()
	{
		// Marks absence with xsi:nil="1"; it adds no content, so the element stays empty.
		element.setAttribute( "xsi", "nil", "1" );
	}



	/**
	 * writes obj using a runtime type that's applicable to obj
	 */
		
	public void writeObject( String name, Object obj )
		throws IOException 
	{	
		// Creates a child element named name and writes obj into it through the child's own
		// writer.
		writeElement( name ).writeObject( obj );
	}

	public void writeObject( Object obj )
		throws IOException 
	{	
		if ( obj == null )
			writeNil();
		else
			write( obj, getType(obj.getClass()) );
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
		if ( obj == null )
			writeNil();
		else
			write( obj, type.getRuntimeType(obj, namespaces) );
	}
	

	/**
	 * Handles inline values, caller-supplied ids, back-references and detached bodies. For
	 * example, with no root, the first write of an object gets id="idN" and its body, and a second
	 * write of the same object gets only href="#idN".
	 */
	private void write( Object obj, Type type )
		throws IOException
	{
		// simple types do not use id references
		if ( !type.isMultiReference() )
		{
			// Non-multi-reference types write their content straight into the current element,
			// with no id and no type attribute from here.
			type.writeObject( this, obj );
			return;
		}
		
		// id generators supply their own ids
		
		if ( obj instanceof IIDGenerator )
		{
			// The generator's id is used as the href exactly as returned, without "#id", and the
			// body is not written here.
			String id = ((IIDGenerator)obj).generateId();			
			writeAttribute( "href", id );
			ids.addId( obj, id );
			return;
		}
		
		Object id = ids.getId( obj );
		
		// check for an object that was already written
		
		if ( id != null )
		{
			// A repeat occurrence gets only a back-reference; the body was already written at the
			// first occurrence.
			writeAttribute( "href", "#id"+id );
			return;		
		}
		
		id = ids.newId( obj );
				
		// Without a root, the body stays inline, and the id attribute lets later hrefs find it.
		if ( ids.root == null )
		{		
			writeAttribute( "id", "id"+id );
			type.writeType( this );
			type.writeObject( this, obj );
			return;
		}
				
		writeAttribute( "href", "#id"+id );

		// The detached body is a new child of the root, named and tagged with the same "idN" that
		// the inline href points to.
		Element rootElement = ids.root.addElement( "id"+id );
		rootElement.setAttribute( "id", "id"+id );
		// soapenc:root="0" marks this body as a referenced value; the prefix is found through
		// Namespaces.getPrefix for the SOAP encoding namespace, with "soapenc" as the suggested
		// name.
		rootElement.setAttribute( Namespaces.getPrefix(rootElement,"http://schemas.xmlsoap.org/soap/encoding/","soapenc"), "root", "0" );

		// The body writer shares this writer's Ids, so objects nested inside the body are also
		// detached under the same root.
		IWriter paramWriter = new EncodedWriter( rootElement, this );
		type.writeType( paramWriter );
		type.writeObject( paramWriter, obj );
	}
	

	/**
	 * writes a one- or multi-dimensional array 
	 */
	 
	public void writeArray( ArrayType type, Object obj ) 
		throws IOException
	{			
		Type componentType = type.getComponentType();
		// dim is passed to getArrayTypeQName and then read as the dimension sizes; the copy keeps
		// the ArrayType's own array out of both.
		int[] dim = type.getMaxOccurs().clone();

		// write array type attribute
		writeAttribute( Namespaces.getPrefix(element,"http://schemas.xmlsoap.org/soap/encoding/","soapenc"), "arrayType", type.getArrayTypeQName(obj, getElement(), dim) );
		
		// One dimension is written by a simple loop; more dimensions need the index walk in
		// writeMultiDimArray.
		if ( dim.length == 1 )
			writeOneDimArray( obj, componentType );
		else
			writeMultiDimArray( obj, componentType, dim );
	}
	
	
	private void writeOneDimArray( Object array, Type componentType )
		throws IOException
	{
		int length = Array.getLength( array );
		
		// Every entry becomes an "i" child written with componentType, and a null entry comes out
		// as nil.
		for ( int i=0; i<length; i++ )
			writeObject( "i", Array.get(array,i), componentType );
	}
	
	
	/**
	 * Writes exactly the product of the dimensions as "i" entries, in row-major order with the
	 * last index varying fastest. For example, dim {2,3} gives 6 entries, and flat position 4
	 * decodes to indices [1][1].
	 */
	private void writeMultiDimArray( Object array, Type componentType, int[] dim )
		throws IOException
	{
		int product = 1;
		
		for ( int d=0; d<dim.length; d++ )
			product *= dim[d];
	
		outer:
		for ( int i=0; i<product; i++ )
		{			
			// find index at current position
			
			int index = i;
			Object current = array;
			int[] values = new int[dim.length];
	
			// Peels indices off from the last dimension: for i=4 with dim {2,3}, values[1]=4%3=1,
			// index becomes 1, then values[0]=1%2=1.
			for ( int j=values.length; j>0; j-- )
			{
				values[j-1] = index % dim[j-1];
				index /= dim[j-1];
			}
			
			// find object at current position; a missing sub-array
			// is written as a single nil entry
			 		
			for ( int j=0; j<dim.length-1; j++ )
			{
				// Follows the decoded indices down the nested arrays to the innermost array that
				// holds the entry.
				Object next = Array.get( current, values[j] );
				if ( next == null )
				{
					// Every flat position under a null sub-array gets its own nil entry, so the
					// count of entries still equals the product.
					writeObject( "i", null, componentType );
					continue outer;
				}
				else
					current = next;
			}
			
			writeObject( "i", Array.get(current,values[dim.length-1]), componentType );
		}
	}
	

	/**
	 * writes obj to the schema element
	 */
		
	public void writeObject( SchemaElement schema, Object obj )
			throws IOException
	{
		// The schema element writes through this writer, so any nested ids and namespaces stay
		// shared.
		schema.writeObject( this, obj );
	}


	/**
	 * writes obj to the schema attribute
	 */
		
	public void writeObject( SchemaAttribute schema, Object obj )
		throws IOException
	{
		schema.writeObject( this, obj );
	}

}
