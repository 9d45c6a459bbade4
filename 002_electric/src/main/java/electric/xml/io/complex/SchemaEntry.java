package electric.xml.io.complex;

import electric.util.IQNamed;
import electric.util.Value;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/** 
* Basic entry in an XML schema (elements and attributes).
*/
public abstract class SchemaEntry implements IQNamed, IAccessible {
	protected static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");

	protected Schema schema;

	protected String name;

	protected String typeQName;

	protected String refQName;

	protected Type type;

	protected Type parentType;

	protected Accessor accessor;

	protected boolean writeNil;

	public SchemaEntry( Schema schema, String name, Type type ) {
		this.schema  = schema;
		this.name    = name;
		this.type    = type;
	}

	public SchemaEntry( Schema schema ) {
		this.schema = schema;
	}

	/**
	 * The schema comes from the parent. The parent is kept for getAccessibleJavaClass.
	 */
	public SchemaEntry( Type parent ) {
		this.parentType = parent;
		this.schema = parent.getSchema();
	}
	/**
	 * @return The namespace to which this object belongs
	 */
	public String getNamespace() {
		return schema.getTargetNamespace();
	}

	/** 
	 * @return The name of the object.
	 */
	public String getName() {
		return name;
	}

	/** 
	 * @return The absolute name of the object.
	 */
	public String getName( Element context ) {
		return Type.getName( schema.getTargetNamespace(), name, context );
	}

	/** 
	* The type representing the entry
	* @return The type.
	*/
	public synchronized Type getType() 
		throws SchemaException
	{
		// Resolution is lazy and cached. typeQName is tried before refQName. Synchronized so
		// concurrent callers see one result.
		if ( type != null ) return type;

		if ( typeQName != null ) {
			type = schema.getNamespaces().getTypeWithQName( typeQName );
		} else if ( refQName != null ) {
			IQNamed entry = schema.getNamespaces().getItem( refQName, Object.class );
			// A ref to another entry borrows that entry's type. A ref to a Type uses it directly.
			// Anything else leaves type null.
			if ( entry instanceof SchemaEntry ) {
				type = ((SchemaEntry) entry).getType();
			} else if ( entry instanceof Type ) {
				type = (Type) entry;
			}
		}

		return type;
	}

	/** 
	* Sets the schema containing this object.
	*/
	public void setSchema( Schema schema ) {
		// Registers this entry with the new schema's namespaces before switching the field.
		schema.getNamespaces().addItem( this );
		this.schema = schema;
	}

	/** 
	* Returns the schema containing this object.
	* @return The schema.
	*/
	public Schema getSchema() {
		return schema;
	}

	public abstract Class  getJavaClass() throws SchemaException;

	public abstract String getJavaName()  throws SchemaException;

	// IAccessible -----------------------------------------

	/** Return the attempted type for this element.
	*/
	public Type getAccessibleType() {
		// Returns the field as is, so it can be null until getType has resolved it.
		return type;
	}

	public Class getAccessibleJavaClass()
		throws SchemaException
	{
		// Gives the Java class of the owning type, not of this entry. This needs the parent-type
		// constructor.
		return parentType.getJavaClass();
	}

	public String getAccessibleJavaName()
		throws SchemaException
	{
		return getJavaName();
	}

  /** 
	* Adds the type for this entry to the vector. 
	*/
	public void addDependencies( Vector types ) 
		throws SchemaException 
	{
		types.addElement( getType() );
	}

	public void setAccessor( Accessor accessor  ) {
		this.accessor = accessor;
	}

	public void setWriteNil( boolean writeNil ) {
		this.writeNil = writeNil;
	}

	public boolean getWriteNil() {
		return writeNil;
	}

	// Abstract Methods --------------------------

	/** 
	* Writes the object to the writer.
	*/
	public abstract void writeObject( IWriter writer, Object object ) throws IOException;

	/** 
	* Reads the object from the reader.
	*/
	public abstract void readObject( IReader reader, Value target ) throws IOException;
}
