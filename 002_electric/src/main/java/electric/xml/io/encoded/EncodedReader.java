package electric.xml.io.encoded;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Class EncodedReader is an implementation of IReader for reading SOAP
 * encoded XML, as EncodedWriter writes it: literal XML with multi-reference
 * values and SOAP encoded arrays.
 * 
 */
public final class EncodedReader extends LiteralReader
{
	// members ================================================================
	
	private Ids ids;



	/**
	 * creates an EncodedReader on an element of the default schema
	 * version, whose references all lie inside the element.
	 */

	public EncodedReader( Element element )
	{
		this( element, new Namespaces( SchemaProperties.getDefaultSchema() ), null );
	}

	/**
	 * root is the element that holds the multi-reference objects, such as the SOAP body; with
	 * null they are looked for inside element.
	 */
	public EncodedReader( Element element, Namespaces namespaces, Element root )
	{
		super( element, namespaces );
		// With no root, ids are looked up inside the element itself.
		ids = new Ids( root == null ? element : root );
	}

	/**
	 * Child readers share the namespaces, the ids and the properties of their parent, so a
	 * reference anywhere in one tree gives the same object.
	 */
	private EncodedReader( Element element, EncodedReader reader )
	{
		super( element, reader );
		this.ids = reader.ids;
	}

	protected IReader newReader( Element child )
	{
		return new EncodedReader( child, this );
	}



	// IReader ################################################################

	/**
	 * reads a value of the given type, or of the type named by xsi:type if
	 * there is one. A reference is read from the element it points to, once
	 * for the whole document.
	 */

	public Value readValue( Type type )
		throws IOException
	{
		Value value = new Value();

		// A nil element gives an empty Value and no type is consulted.
		if ( isNil() )
			return value;

		// An href registered as a property (a MIME attachment) is left for the type to read, or
		// taken as it is when there is no type.
		String href = element.getAttributeValue( "href" );
		if ( href != null && getProperty( href ) == null )
		{
			// The object read at the target is returned, so every reference to one id shares a
			// single object.
			value.setObject( readReference(href, type) );
			return value;
		}

		// The value is registered before it is read, so a reference back to it from inside (a
		// cycle) finds the object as soon as its type has created it.
		String id = element.getAttributeValue( "id" );
		if ( id != null )
			ids.values.put( id, value );

		Type runtimeType = getRuntimeType( type );

		// With no type known, an href registered as a property gives that property object itself.
		if ( runtimeType == null && href != null )
			value.setObject( getProperty(href) );
		else
			readContent( runtimeType, value );

		return value;
	}

	private Object readReference( String href, Type type )
		throws IOException
	{
		String id = href.startsWith( "#" ) ? href.substring( 1 ) : href;

		// A value already read, or still being read in a cycle, is returned without reading its
		// element again.
		Value value = (Value)ids.values.get( id );
		if ( value != null )
			return value.getObject();

		Element target = ids.getElement( id );
		if ( target == null )
			throw new IOException( "could not find the element with id "+id );

		// The target is read by a child reader that shares the ids, so its own id registers it for
		// later references.
		return new EncodedReader( target, this ).readObject( type );
	}

	/**
	 * The xsi:type wins over the type given, except that a typed array keeps its declared
	 * type over soapenc:Array.
	 */
	protected Type getRuntimeType( Type type )
		throws IOException
	{
		Type runtimeType = super.getRuntimeType( type );

		// For example, an int[] parameter whose element says soapenc:Array is still read as int[].
		if ( runtimeType instanceof ArrayType && type instanceof ArrayType && isTyped((ArrayType)type) )
			return type;

		return runtimeType;
	}



	/**
	 * reads a one- or multi-dimensional array. A typed array gives the
	 * component type; soapenc:Array takes it from the arrayType attribute.
	 */

	public void readArray( ArrayType type, Value value )
		throws IOException
	{
		String arrayType = element.getAttributeValue( "arrayType" );
		IReader[] items = getReaders();
		// -1 marks a size that was not given.
		int[] dim = ( arrayType == null ) ? new int[]{ -1 } : ArrayType.getDimensions( arrayType );

		Type componentType;
		Class componentClass;

		if ( isTyped(type) || arrayType == null )
		{
			componentType = type.getComponentType();
			componentClass = componentType.getJavaClass();
		}
		else
		{
			componentClass = getArrayClass( ArrayType.getComponentQName(arrayType) );
			componentType = namespaces.getTypeForJavaClass( componentClass );
		}

		if ( componentClass == null )
			componentClass = Object.class;

		// an unspecified size is the number of items, as far as it can be told
		int size = 1;
		for ( int d=0; d<dim.length; d++ )
		{
			if ( dim[d] == -1 )
				dim[d] = ( dim.length == 1 ) ? items.length : 0;

			size *= dim[d];
		}

		// The array is set before its items are read, so an item that refers back to it finds it.
		Object array = Array.newInstance( componentClass, dim );
		value.setObject( array );

		try
		{
			// Items beyond size are ignored, and missing items leave their slots at the
			// component's default.
			for ( int i=0; i<items.length && i<size; i++ )
			{
				Object item = items[i].readObject( componentType );

				// the items are flat, the last dimension varying fastest
				Object current = array;
				int index = i;
				int[] values = new int[dim.length];

				// For dim {2,3}, item 4 gives values {1,1}: 4%3 is 1, then 4/3 is 1, and 1%2 is 1.
				for ( int j=dim.length; j>0; j-- )
				{
					values[j-1] = index % dim[j-1];
					index /= dim[j-1];
				}

				for ( int j=0; j<dim.length-1; j++ )
					current = Array.get( current, values[j] );

				// A null or mistyped item for the component class throws IllegalArgumentException,
				// which is reported below as an IOException.
				Array.set( current, values[dim.length-1], item );
			}
		}
		catch ( IllegalArgumentException exception )
		{
			throw new IOException( "could not read array item: "+exception.getMessage() );
		}
	}

	private static boolean isTyped( ArrayType type )
	{
		Class javaClass = type.getJavaClass();
		// A null or Void class counts as untyped, so the component type comes from the arrayType
		// attribute.
		return javaClass != null && javaClass != Void.class;
	}

	/**
	 * The class of a component qname such as "xsd:int" or, for arrays of arrays, "xsd:int[]".
	 */
	private Class getArrayClass( String qname )
		throws SchemaException
	{
		int open = qname.indexOf( '[' );

		if ( open == -1 )
		{
			Class javaClass = namespaces.getTypeWithQName( element, qname ).getJavaClass();
			// An unmapped component type is read as Object.
			return javaClass == null ? Object.class : javaClass;
		}

		// each [] adds a dimension, and so does each comma inside one
		int rank = 0;
		for ( int i=open; i<qname.length(); i++ )
			if ( qname.charAt(i) == '[' || qname.charAt(i) == ',' )
				rank++;

		// For "xsd:int[,][]" rank is 3 (the first '[', the comma and the second '['), so an int
		// component gives int[][][].
		return Array.newInstance( getArrayClass(qname.substring(0,open)), new int[rank] ).getClass();
	}
}
