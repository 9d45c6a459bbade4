package electric.xml.io.literal;

import electric.util.Value;
import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Class LiteralReader reads an object graph in literal format, as
 * LiteralWriter writes it. There are no references: every value is read
 * where it stands. EncodedReader adds the references and arrays of SOAP
 * encoding to it.
 * 
 */
public class LiteralReader implements IReader
{
	protected static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	// members ================================================================
	
	protected Element element;
	protected Namespaces namespaces;
	private Hashtable properties;



	/**
	 * creates a LiteralReader on an element of the default schema version.
	 */

	public LiteralReader( Element element )
	{
		this( element, new Namespaces(SchemaProperties.getDefaultSchema()) );
	}

	public LiteralReader( Element element, Namespaces namespaces )
	{
		this.element = element;
		this.namespaces = namespaces;
		// A top-level reader starts its own property table. Child readers share it.
		properties = new Hashtable();
	}

	/**
	 * Child readers share the namespaces and the properties of their parent.
	 */
	protected LiteralReader( Element element, LiteralReader reader )
	{
		this.element = element;
		this.namespaces = reader.namespaces;
		// The table is shared, not copied. A property set through any reader of one element tree
		// is seen by all of them, e.g. attachments looked up by href.
		this.properties = reader.properties;
	}

	/**
	 * returns a reader of the same kind on a child element
	 */
	protected IReader newReader( Element child )
	{
		// Every child reader is made here, so a subclass that overrides this keeps its own kind of
		// reader all the way down.
		return new LiteralReader( child, this );
	}



	// IReader ################################################################

	public Element getElement()
	{
		return element;
	}

	public Object getProperty( String name )
	{
		return properties.get( name );
	}

	public void setProperty( String name, Object value )
	{
		// Hashtable takes no null values, so a null value removes the property.
		if ( value == null )
			properties.remove( name );
		else
			properties.put( name, value );
	}


	public IReader getReader( String name )
	{
		Element child = element.getElement( name );
		return child == null ? null : newReader( child );
	}

	public IReader getReaderAt( int index )
	{
		Element child = element.getElementAt( index );
		return child == null ? null : newReader( child );
	}

	public IReader[] getReaders()
	{
		return getReaders( element.getElements() );
	}

	public IReader[] getReaders( String name )
	{
		return getReaders( element.getElements( name ) );
	}

	private IReader[] getReaders( Elements elements )
	{
		// The array is sized from the count, then filled by walking the same Elements in order.
		IReader[] readers = new IReader[ elements.size() ];

		for ( int i=0; i<readers.length; i++ )
			readers[i] = newReader( elements.next() );

		return readers;
	}


	public String readAttributeValue( String name )
	{
		return element.getAttributeValue( name );
	}

	public Element readElement( String name )
	{
		return element.getElement( name );
	}

	public Elements readElements( String name )
	{
		return element.getElements( name );
	}


	public String readString()
	{
		if ( isNil() )
			return null;

		String text = element.getTextString();
		// A present element without text reads as "". A nil element reads as null.
		return text == null ? "" : text;
	}

	public String readString( String name )
	{
		IReader reader = getReader( name );
		// A missing child reads as null, like a nil one.
		return reader == null ? null : reader.readString();
	}

	public String readText()
	{
		// Unlike readString, this ignores xsi:nil and returns null when there is no text.
		return element.getTextString();
	}



	/**
	 * reads a value of the type named by xsi:type
	 */

	public Object readObject()
		throws IOException
	{
		return readValue( null ).getObject();
	}

	public Object readObject( String name )
		throws IOException
	{
		IReader reader = getReader( name );
		return reader == null ? null : reader.readObject();
	}

	public Object readObject( Type type )
		throws IOException
	{
		return readValue( type ).getObject();
	}

	public Value readValue()
		throws IOException
	{
		return readValue( null );
	}

	/**
	 * reads a value of the type named by xsi:type if there is one, else of
	 * the given type. An untyped value is an array if it says its arrayType,
	 * else a string.
	 */

	public Value readValue( Type type )
		throws IOException
	{
		Value value = new Value();

		// A nil element gives an empty Value whatever the type, and its content is not read.
		if ( !isNil() )
			readContent( getRuntimeType(type), value );

		return value;
	}

	/**
	 * reads the content as the given type; without one it is an array if it
	 * says its arrayType, else a string.
	 */

	protected void readContent( Type runtimeType, Value value )
		throws IOException
	{
		if ( runtimeType != null )
			runtimeType.readObject( this, value );
		else if ( element.getAttributeValue("arrayType") != null )
			readArray( (ArrayType)namespaces.getTypeWithName(SOAP_ENCODING,"Array"), value );
		else
			value.setObject( readString() );
	}

	/**
	 * The type named by xsi:type, else the type given. Without either, or for anyType, null is
	 * returned.
	 */
	protected Type getRuntimeType( Type type )
		throws IOException
	{
		String typeName = getXSIAttribute( "type" );

		if ( typeName != null )
		{
			try
			{
				return namespaces.getTypeWithQName( element, typeName );
			}
			catch ( SchemaException exception )
			{
				// An unknown xsi:type falls back to the given type. The SchemaException is thrown
				// only when there is none to fall back on.
				if ( type == null )
					throw exception;
			}
		}

		// anyType gives null, so the content is read as an array or a string rather than as bare
		// text.
		return ( type instanceof AnyType ) ? null : type;
	}



	/**
	 * reads an array, one item per child element. A typed array gives the
	 * component type; soapenc:Array takes it from the arrayType attribute.
	 */

	public void readArray( ArrayType type, Value value )
		throws IOException
	{
		IReader[] items = getReaders();
		Class javaClass = type.getJavaClass();
		Type componentType;

		// A null or Void java class is treated like soapenc:Array: the component type is taken
		// from the document's arrayType attribute.
		if ( javaClass != null && javaClass != Void.class )
			componentType = type.getComponentType();
		else
		{
			String arrayType = element.getAttributeValue( "arrayType" );
			if ( arrayType == null )
				throw new IOException( "array without arrayType attribute" );

			componentType = namespaces.getTypeWithQName( element, ArrayType.getComponentQName(arrayType) );
		}

		Class componentClass = componentType.getJavaClass();
		// A component type without a java class gives an Object[].
		Object array = Array.newInstance( componentClass == null ? Object.class : componentClass, items.length );
		value.setObject( array );

		try
		{
			for ( int i=0; i<items.length; i++ )
				Array.set( array, i, items[i].readObject(componentType) );
		}
		catch ( IllegalArgumentException exception )
		{
			throw new IOException( "could not read array item: "+exception.getMessage() );
		}
	}



	/**
	 * the value of the xsi attribute with the given name, whatever the
	 * schema version, or null
	 */

	protected String getXSIAttribute( String name )
	{
		for ( Attributes attributes = element.getAttributeObjects(); attributes.hasMoreElements(); )
		{
			Attribute attribute = attributes.next();
			String namespace = attribute.getNamespace();

			// Matches the xsi prefix or any namespace ending in "-instance", so each known schema
			// version's instance namespace works. Namespace declarations are skipped, and the
			// first match wins.
			if ( !attribute.isNamespace() && attribute.getName().equals(name) && ("xsi".equals(attribute.getPrefix()) || (namespace != null && namespace.endsWith("-instance"))) )
				return attribute.getValue();
		}

		return null;
	}

	protected boolean isNil()
	{
		String nil = getXSIAttribute( "nil" );
		// Only "1" and "true" mean nil. "false", "" or any other value does not.
		return "1".equals( nil ) || "true".equals( nil );
	}
}
