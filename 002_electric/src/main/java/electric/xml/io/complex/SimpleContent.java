/*
 * Models simple content: a value of a base type extended with attributes, parsed from
 * simpleContent and extension tags and written back the same way. The base type is kept as a QName
 * and resolved on first getBaseType call, so it can name types that are defined later. At run time
 * the value goes through a FieldAccessor on a field named "value" in the enclosing complex type's
 * Java class, followed by each attribute. The Java class and name both come from that enclosing
 * ComplexType, and writeJava emits the value field and the attribute fields.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/** 
* Represents simple content: a value of a base type extended with attributes.
*/
public final class SimpleContent extends Type implements IAccessible {
	private ComplexType complexType;

	private SchemaAttribute[] attributes = new SchemaAttribute[0];

	private Type baseType;
	private String baseQName;

	private Accessor accessor;

	public SimpleContent( ComplexType complexType, Element xml )
		throws SchemaException
	{
		this.complexType = complexType;
		setSchema( complexType.getSchema() );
		readSchema( xml );

		// Built after readSchema; the field name "value" matches the field that writeJava emits.
		accessor = new FieldAccessor( this, "value" );
	}

	public synchronized Type getBaseType()
		throws SchemaException
	{
		// wait until all types are defined
		if ( baseType == null ) {
			// Resolved here rather than in readSchema so that base types defined later are found;
			// a null result is looked up again on the next call.
			baseType = getNamespaces().getTypeWithQName( baseQName );
		}
		return baseType;
	}

	/** 
	* Adds an attribute to the complexType.
	*/
	public void addAttribute( SchemaAttribute schemaAttribute ) {
		attributes = (SchemaAttribute[]) ArrayUtil.addElement( attributes, schemaAttribute );
	}

	/** 
	* Returns the attributes defined in this complexType.
	*/
	public SchemaAttribute[] getAttributes() {
		return attributes;
	}

	public void addDependencies( Vector types ) 
		throws SchemaException 
	{
		for ( int i=0; i<attributes.length; i++ ) {
			attributes[ i ].addDependencies( types );
		}

		// Base type dependency is added after all attribute dependencies.
		types.addElement( getBaseType() );
	}

	/** 
	* Reads a schema definition from XML.
	*/
	public void readSchema( Element xml )
		throws SchemaException
	{
		Element extension = xml.getElement( "extension" );
		if ( extension == null ) {
			// Only extension is accepted, so restriction-based simple content is rejected.
			throw new SchemaException( "<simpleContent> must currently be followed by <extension>");
		}

		baseQName = extension.getAttributeValue( "base" );
		if ( baseQName == null ) {
			throw new SchemaException( "<extension> must include base attribute" );
		}
		// Turns the prefixed base name into a qualified name using the extension element's
		// namespace context.
		baseQName = extension.getQName( baseQName );

		Elements e = extension.getElements();
		while ( e.hasMoreElements() ) {
			Element child = e.next();
			if ( !child.getName().equals("attribute") ) {
				// Any child other than attribute aborts parsing, including the attributes already
				// read.
				throw new SchemaException( "<extension> must currently be followed by <attribute>");
			}

			SchemaAttribute schemaAttribute = new SchemaAttribute( this, child );
			addAttribute( schemaAttribute );
		}
	}

	/** 
	* Writes a schema definition to XML.
	*/
	public void writeSchema( Element xml, boolean payloadEncoding ) 
		throws SchemaException 
	{
		Element simpleContent = xml.addElement( "simpleContent" );
		Element extension = simpleContent.addElement( "extension" );
		// getName(extension) qualifies the base type name relative to the extension element.
		extension.setAttribute( "base", getBaseType().getName(extension) );

		for ( int i=0; i<attributes.length; i++ ) {
			attributes[i].writeSchema( extension, payloadEncoding );
		}
	}

	public Class getJavaClass() 
		throws SchemaException 
	{
		return complexType.getJavaClass();
	}

	public String getJavaName() 
		throws SchemaException 
	{
		return complexType.getJavaName();
	}

	public void writeJava( PrintWriter buffer )
		throws SchemaException
	{
		// For example, a base Java name "String" emits "  public String value;".
		buffer.println( "  public "+getBaseType().getJavaName()+" value;" );

		for ( int i=0; i<attributes.length; i++ ) {
			attributes[i].writeJava( buffer );
		}
	}

	// IAccessible -----------------------------------------

	/** Returns the java class of the enclosing complex type.
	*/
	public Class getAccessibleJavaClass()
		throws SchemaException
	{
		return complexType.getJavaClass();
	}

	public String getAccessibleJavaName()
		throws SchemaException
	{
		return complexType.getJavaName();
	}

	public Type getAccessibleType() {
		// Returns the raw field, which stays null until getBaseType has been called.
		return baseType;
	}

	/** 
	* Writes the object to the writer.
	*/
	public void writeObject( IWriter writer, Object object ) 
		throws IOException 
	{
		try {
			Object value = accessor.get( object );
			// A null value omits the content, but attributes are still written.
			if ( value != null ) {
				writer.writeObject( value, getBaseType() );
			}

			for ( int i=0; i<attributes.length; i++ ) {
				writer.writeObject( attributes[i], object );
			}
		} catch ( IOException e ) {
			throw e;
		} catch ( Exception e ) {
			// Unlike SchemaElement, non-IO failures are wrapped without being logged.
			throw new IOException( e.toString() );
		}
	}

	/** 
	* Reads the object from the reader.
	*/
	public void readObject( IReader reader, Value target ) 
		throws IOException 
	{
		try {
			// The value is read before the attributes, all from the same reader and target.
			accessor.set( target, reader.readValue(getBaseType()) );

			for ( int i=0; i<attributes.length; i++ ) {
				attributes[i].readObject( reader, target );
			}
		} catch ( IOException e ) {
			throw e;
		} catch ( Exception e ) {
			throw new IOException( e.toString() );
		}
	}
}
