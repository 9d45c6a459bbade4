/*
 * Models one XML Schema element declaration: it parses name, occurrence bounds, nillable flag and
 * type from an element tag, writes them back out, and maps the entry to a Java class or array
 * class. The type is resolved lazily through the inherited getType, and the Java name and class
 * are cached on first use, so occurrence settings should be final before those calls. At run time
 * writeObject and readObject move values between a target object and named child elements through
 * the accessor, which readSchema builds or a caller must set first. Any maxOccurs other than 1
 * switches to array handling, and non-IO failures are logged and rethrown as IOException.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.StringType;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;

/** 
* Represents a schema element definition.
*/
public final class SchemaElement extends SchemaEntry {
	/**
	 * readSchema overrides this only when a minOccurs attribute is present, and writeSchema omits
	 * the attribute while it is still 1.
	 */
	private int minOccurs = 1;

	/**
	 * The value "unbounded" is stored as Integer.MAX_VALUE, which writeSchema turns back into
	 * "unbounded".
	 */
	private int maxOccurs = 1;

	private boolean nillable;

	/**
	 * Cached on first getJavaName call; later changes to maxOccurs or the type do not refresh it.
	 */
	private String javaName;

	/**
	 * Cached on first getJavaClass call, except that a null result is recomputed on the next call.
	 */
	private Class javaClass;

	public SchemaElement( Namespaces namespaces, String namespace,
					String name, Type type ) {
		// Wraps the namespaces in a new Schema for the given target namespace rather than taking
		// an existing one.
		super( new Schema(namespaces,namespace), name, type );
	}

	/** 
	* Constructs from xml.
	*/
	public SchemaElement( Schema schema, Element xml )
		throws SchemaException
	{
		super( schema );
		// Runs after super so that schema is set, since setType reads schema.getNamespaces() when
		// no type is given.
		readSchema( xml );
	}

	/** 
	* Constructs with given name and type.
	*/
	public SchemaElement( Schema schema, String name, Type type )
		throws SchemaException
	{
		super( schema, name, type );
	}

	/** 
	* Constructs from xml.
	*/
	public SchemaElement( Type parent, Element xml )
		throws SchemaException
	{
		super( parent );
		readSchema( xml );
	}

	/** 
	* constructs with given parent, name and type.
	*/
	public SchemaElement( Type parent, String name, Type type ) {
		super( parent );
		this.name = name;
		this.type = type;
		// Nillable defaults to true only for multi-reference types and StringType.
		nillable = type.isMultiReference() || type instanceof StringType;
	}
	
	public SchemaElement( String name, Type type ) {
		super( type.getSchema() );
		
		this.name     = name;
		this.type     = type;
		this.nillable = type.isMultiReference() || type instanceof StringType;
	}

	public String toString() {
		return new StringBuffer( "SchemaElement( " ).append( name ).append( " )" ).toString();
	}

	public boolean getNillable() {
		return nillable;
	}

	public void setNillable( boolean nillable ) {
		this.nillable = nillable;
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs( int minOccurs ) {
		this.minOccurs = minOccurs;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs( int maxOccurs ) {
		this.maxOccurs = maxOccurs;
	}

	public synchronized Type getType()
		throws SchemaException
	{
		// A type set directly or parsed as an anonymous complexType wins; otherwise the superclass
		// resolves typeQName or refQName.
		if ( type != null ) return type;
		return super.getType();
	}

	public synchronized String getJavaName()
		throws SchemaException
	{
		if ( javaName != null ) return javaName;

		// For example, maxOccurs 5 (or unbounded) with a type Java name "int" gives "int[]".
		if ( maxOccurs > 1 ) {
			javaName = new StringBuffer( getType().getJavaName() ).append( "[]" ).toString();
		} else {
			javaName = getType().getJavaName();
		}
		return javaName;
	}

	public synchronized Class getJavaClass()
		throws SchemaException
	{
		if ( javaClass != null ) return javaClass;
		
		javaClass = getType().getJavaClass();
		
		if ( maxOccurs > 1 && javaClass != null ) {
			// A zero-length array is built only to obtain its class, so String becomes String[].
			javaClass = Array.newInstance( javaClass, 0 ).getClass();
		}
		return javaClass;
	}

	public void writeJava( PrintWriter writer )
		throws SchemaException
	{
		accessor.writeJava( writer );
	}

	/** 
	* Reads a schema definition from XML.
	*/
	public void readSchema( Element xml )
		throws SchemaException
	{
		name = xml.getAttributeValue( "name" );
		
		String value = xml.getAttributeValue( "minOccurs" );
		// A non-numeric value throws NumberFormatException, which is unchecked and escapes the
		// SchemaException signature.
		if ( value != null ) minOccurs = Integer.parseInt( value );

		value = xml.getAttributeValue( "maxOccurs" );
		if ( value != null ) {
			if ( value.equals( "unbounded" ) ) maxOccurs = Integer.MAX_VALUE;
			else                               maxOccurs = Integer.parseInt( value );
		}

		value = xml.getAttributeValue( "nillable" );
		// Only "1" or "true" give true, so a missing attribute resets nillable to false.
		nillable = ( "1".equals(value) || "true".equals(value) );

		// setType must run before the accessor is built because a ref can supply the name that
		// UnboundAccessor receives.
		setType( xml );

		accessor = new UnboundAccessor( this, name, xml );
	}

	private void setType( Element xml )
		throws SchemaException
	{
		typeQName = xml.getAttributeValue( "type" );

		// Precedence: a type attribute, then a ref attribute, then a childless element mapped to
		// the Object type, then an anonymous complexType.
		if ( typeQName != null ) {
			typeQName = xml.getQName( typeQName );
		} else {
			refQName = xml.getAttributeValue( "ref" );
			if ( refQName != null ) {
				if ( name == null ) {
					// Takes the second part returned by Element.getParts as the element name.
					name = Element.getParts( refQName )[ 1 ];
				}
				refQName = xml.getQName( refQName );
			} else if ( !xml.hasChildren() ) {
				type = schema.getNamespaces().getTypeForJavaClass( Object.class );
			} else {
				Element child = xml.getElement("complexType");
				if ( child != null ) {
					type = new ComplexType( schema, null, child );
				} else {
					// Children without a complexType, such as a lone simpleType, end up here.
					throw new SchemaException( "<element> currently must have type attribute, ref attribute or anonymous complex type" );
				}
			}
		}
	}

	/** 
	* Writes a schema definition to XML.
	*/
	public void writeSchema( Element xml ) 
		throws SchemaException 
	{
		writeSchema( xml, false );
	}

	/** 
	* Writes a schema definition to XML.
	*/
	public void writeSchema( Element xml, boolean payloadEncoding ) 
		throws SchemaException 
	{
		Element element = xml.addElement( "element" );
		element.setAttribute( "name", name );
		
		Type type = getType();
		// Occurrence and nillable attributes are written for named and anonymous types alike.
		if ( minOccurs != 1 ) {
			element.setAttribute( "minOccurs", Integer.toString( minOccurs ) );
		}

		if ( maxOccurs == Integer.MAX_VALUE ) {
			element.setAttribute( "maxOccurs", "unbounded" );
		} else if ( maxOccurs != 1 ) {
			element.setAttribute( "maxOccurs", Integer.toString( maxOccurs ) );
		}

		if ( nillable ) element.setAttribute( "nillable", "true" );

		// Constructors that take a name and type create no accessor, so such elements get no
		// annotation.
		if ( payloadEncoding && accessor != null ) {
			accessor.annotateSchema( element );
		}

		// Named types are referenced through a type attribute; anonymous types are written inline
		// as children.
		if ( type.getName() != null ) {
			element.setAttribute( "type", type.getName( element ) );
		} else {
			type.writeSchema( element );
		}
	}

	/** 
	* Appends the schema to the given XML document properly namespace-qualified.
	*/
	public void appendSchema( Element root, boolean payloadEncoding ) 
		throws SchemaException 
	{
		// Reuses an existing schema child with this target namespace, so several elements of one
		// namespace share it.
		Element schemaElement = root.getElement( new XPath("schema[@targetNamespace='"+getNamespace()+"']") );
		if ( schemaElement == null ) {
			schemaElement = root.addElement();
			schemaElement.setNamespace("", schema.getVersion() );
			schemaElement.setAttribute( "targetNamespace", getNamespace() );
			schemaElement.setName( "schema" );
		}

		writeSchema( schemaElement, payloadEncoding );
	}


	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		try {
			Object value = accessor.get( object );

			// A null value is written only when writeNil is set, and then as a single element
			// through the else branch.
			if ( value == null && !writeNil ) return;

			// Any maxOccurs other than 1 is treated as an array. Each item is written under the
			// same element name. A null array is written as one nil element.
			if ( maxOccurs != 1 && value != null ) {
				int length = Array.getLength( value );
				Type type = getType();
				// For example, an array of three values writes three sibling elements that all use
				// this element's name.
				for ( int i=0; i<length; i++ ) {
					writer.writeObject( name, Array.get(value,i), type );
				}
			} else {
				writer.writeObject( name, value, getType() );
			}
		} catch ( IOException e ) {
			// IOExceptions pass through unchanged; others are logged when EXCEPTION_EVENT is
			// enabled and wrapped with only their toString text.
			throw e;
		} catch ( Exception e ) {
			if ( Log.isLogging(EXCEPTION_EVENT) ) {
				Log.log( EXCEPTION_EVENT, e );
			}
			throw new IOException( e.toString() );
		}
	}

	public void readObject( IReader reader, Value target )
		throws IOException
	{
		// Skips reading when the reader already reports a property under this element's name.
		if ( reader.getProperty(name) != null ) return;

		try {
			if ( maxOccurs != 1 ) {
				Class cls = getJavaClass();
				if ( cls == null ) {
					// Array reading needs the Java array class to find its component type.
					throw new IOException( ""+getType().getQName()+" has no mapping to a java class" );
				}

				IReader[] readers = reader.getReaders( name );
				// The array length is the number of matching child readers, so no matches still
				// sets an empty array on the target.
				Object array = Array.newInstance( cls.getComponentType(), readers.length );
				Type type = getType();
				for ( int i=0; i<readers.length; i++ ) {
					Array.set( array, i, readers[i].readObject(type) );
				}
				accessor.set( target, new Value(array) );
			} else {
				IReader child = reader.getReader( name );
				// A missing child leaves the target unchanged instead of setting null.
				if ( child != null ) {
					accessor.set( target, child.readValue(getType()) );
				}
			}
		} catch ( IOException e ) {
			throw e;
		} catch ( Exception e ) {
			if ( Log.isLogging(EXCEPTION_EVENT) ) {
				Log.log( EXCEPTION_EVENT, e );
			}
			throw new IOException( e.toString() );
		}
	}

	/** 
	* Reads the value directly from the given reader rather than a named child.
	*/
	public void readObjectBare( IReader reader, Value target )
		throws IOException
	{
		try {
			// A null reader leaves the target untouched.
			if ( reader != null ) {
				accessor.set( target, reader.readValue(getType()) );
			}
		} catch ( IOException e ) {
			throw e;
		} catch ( Exception e ) {
			if ( Log.isLogging(EXCEPTION_EVENT) ) {
				Log.log( EXCEPTION_EVENT, e );
			}
			throw new IOException( e.toString() );
		}
	}
}
