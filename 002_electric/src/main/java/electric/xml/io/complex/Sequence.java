package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.util.reflect.BeanField;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.PropertyAccessor;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/** 
* Represents a schema type that is a sequence of elements.
*/
public class Sequence extends Type {
	/**
	 * Static flags shared by every Sequence in the process. Changes affect only sequences built
	 * afterwards.
	 */
	private static boolean directFieldAccess = true;

	private static boolean propertySuppression = true;

	private Type parentType;

	private SchemaElement[] elements = new SchemaElement[0];

	/** Use this constructor to create sequences of schema entries .
	*/
	public Sequence( Type parent ) {
		this.parentType = parent;		
		// No elements exist yet, so only the sequence itself gets the schema.
		setSchema( parent.getSchema() );
	}

	/** 
	* Reads a Sequence from an XML schema
	*/
	public Sequence( Type parent, Element xml )
		throws SchemaException
	{
		parentType = parent;	
		setSchema( parent.getSchema() );
		readSchema( xml );
	}

	/** 
	* Adds a schema element be inclusive in the sequence.
	*/
	public void addElement( SchemaElement schemaElement ) {
		// The order of addition is the order of the sequence, and it fixes element order on both
		// write and read.
		elements = (SchemaElement[]) ArrayUtil.addElement( elements, schemaElement );
	}

	/** 
	* Returns the schema elements that constitute the sequence.
	*/
	public SchemaElement[] getElements() {
		return elements;
	}

	/** 
	* Creates Schema elements for each field of the given java class.
	*/
	public void setElements( Class targetClass ) 
		throws SchemaException
	{
		// Private fields are used only when reflection may override access checks and the flag
		// allows it. Otherwise public fields and bean properties are used.
		if ( Accessibility.canSetAccessible() && directFieldAccess) {
			setChildTypePrivate( targetClass );
		} else {
			setChildTypePublic( targetClass );
		}
	}

	private void setChildTypePrivate( Class cls )
		throws SchemaException
	{
		// getDeclaredFields covers this class only, so inherited fields are not mapped.
		Field[] fields = cls.getDeclaredFields();
		try {
			AccessibleObject.setAccessible( fields, true );
		} catch ( RuntimeException exception ) {
			// the private fields of a class in a closed module (java.*) stay closed: use its public ones
			setChildTypePublic( cls );
			return;
		}

		for ( int i=0; i<fields.length; i++ ) {
			addFieldAccessor( fields[i] );
		}
	}

	private void setChildTypePublic( Class cls )
		throws SchemaException
	{
		Field[] fields = cls.getDeclaredFields();
		Vector propertyNames = new Vector();

		boolean noPublicFields = true;
		for ( int i=0; i<fields.length; i++ ) {
			if ( Modifier.isPublic(fields[i].getModifiers()) ) {
				noPublicFields = false;
				break;
			}
		}

		// Bean properties are used when the class has no public fields, or when suppression is
		// off.
		if ( noPublicFields || !propertySuppression ) {
			BeanField[] properties = BeanField.getBeanFields( cls );
			for ( int i=0; i<properties.length; i++ ) {
				BeanField property = properties[ i ];

				// Property names are recorded so that a public field with the same name is not
				// added a second time.
				propertyNames.addElement( property.name );

				Type type = getNamespaces().getTypeForJavaClass( property.type );
				SchemaElement element = new SchemaElement( this, property.name, type );
				element.setAccessor( new PropertyAccessor(element,element.getName(),property) );
				// Nillability is copied from the type's own schema element when it has one.
				if ( type.useSchemaElement() ) {
					element.setNillable( type.getSchemaElement().getNillable() );
				}
				addElement( element );
			}
		}

		for ( int i=0; i<fields.length; i++ ) {
			Field field = fields[ i ];
			int modifiers = field.getModifiers();

			if ( propertyNames.contains(field.getName()) ||
					 !Modifier.isPublic(modifiers) )
			{
				continue;
			}

			// treat remaining public fields as elements
			addFieldAccessor( field );
		}
	}

	/** 
	* Sets direct field access
	*/
	static public void setDirectFieldAccess( boolean flag ) {
		directFieldAccess = flag;
	}

	/** 
	* Returns direct field access
	*/
	static public boolean getDirectFieldAccess() {
		return directFieldAccess;
	}

	/** 
	* Sets property suppression.  If set, bean properties are ignored for
	* classes that declare public fields.
	*/
	static public void setPropertySuppression( boolean flag ) {
		propertySuppression = flag;
	}

	/** 
	* Returns property suppression.  If set, bean properties are ignored for
	* classes that declare public fields.
	*/
	static public boolean getPropertySuppression() {
		return propertySuppression;
	}

	public void addDependencies( Vector types ) 
		throws SchemaException 
	{
		for ( int i=0; i<elements.length; i++ ) {
			elements[ i ].addDependencies( types );
		}
	}

	/** 
	 * Writes the Java source code for the elements of this sequence.
	 */
	public void writeJava( PrintWriter buffer )
		throws SchemaException
	{
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].writeJava( buffer );
		}
	}


	/** 
	* The class used to represent the collection entry.
	*/
	public Class getJavaClass() throws SchemaException {
		return parentType.getJavaClass();
	}

	/** 
	* The class name used to represent the collection entry.
	*/
	public String getJavaName() throws SchemaException {
		return parentType.getJavaName();
	}

	/** 
	* Reads a schema definition from xml.
	*/
	public void readSchema( Element xml )
		throws SchemaException
	{
		Elements e = xml.getElements();
		while ( e.hasMoreElements() ) {
			Element child = e.next();
			if ( !child.getName().equals("element") ) {
				// Any non-element child fails the whole read.
				throw new SchemaException( "<" + xml.getName() + "> currently only supports <element> children" );
			}

			SchemaElement schemaElement = new SchemaElement( this, child );
			addElement( schemaElement );
		}
	}

	/** 
	* Writes a schema definition to xml.
	*/
	public void writeSchema( Element xml, boolean payloadEncoding ) 
		throws SchemaException 
	{
		// An empty sequence writes no sequence element at all.
		if ( elements.length > 0 ) {
			Element sequence = xml.addElement( "sequence" );
			for ( int i=0; i<elements.length; i++ ) {
				elements[i].writeSchema( sequence, payloadEncoding );
			}
		}
	}

	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		// writes child elements
		for ( int i=0; i<elements.length; i++ ) {
			writer.writeObject( elements[i], object );
		}
	}

	public void readObject( IReader reader, Value target )
		throws IOException
	{
		// reads child elements
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].readObject( reader, target );
		}
	}

	public void setSchema( Schema schema ) {
		super.setSchema( schema );
		// Elements move with the sequence and register with the new schema's namespaces.
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].setSchema( schema );
		}
	}


	private void addFieldAccessor( Field field )
		throws SchemaException
	{
		int modifiers = field.getModifiers();
		// Static, transient and final fields are never mapped.
		if ( Modifier.isStatic(modifiers) ||
				 Modifier.isTransient(modifiers) ||
				 Modifier.isFinal(modifiers) )
		{
			return;
		}

		Type type = getNamespaces().getTypeForJavaClass( field.getType() );
		SchemaElement element = new SchemaElement( this, field.getName(), type );
		element.setAccessor( new FieldAccessor(element,field.getName()) );
		if ( type.useSchemaElement() ) {
			element.setNillable( type.getSchemaElement().getNillable() );
		}
		addElement( element );
	}
}
