/*
 * Represents Java objects that have no specific mapping as a tme:java type. On write, the element
 * gets xsi:type tme:java and a tme class attribute with the runtime class name. Its content is
 * then written by the object itself if it is ISerializable, or else as Base64 Java serialization.
 * On read, the named class is loaded. ISerializable classes are instantiated and read from child
 * content. Other classes are accepted only if Namespaces maps them to SerializeType, and are then
 * deserialized under a filter that checks the top-level class.
 */
package electric.xml.io.serialize;

import electric.util.Base64;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This type is used to represent a java object that does not have any specific mapping. The SerializeType writes
 * a class attribute holding the class name of the object. ISerializable objects then write themselves, any other
 * object is java serialized and written as Base64 encoded text.
 */
public final class SerializeType extends Type
{
	/**
	 * Lazily cached ISerializable class, filled on the first readObject.
	 */
	static Class serializableClass;
	
	public SerializeType()
	{
	}
	
	public SerializeType( Namespaces namespaces, String namespace, String name, Class javaClass )
	{
		// Wraps the namespace in a new Schema that shares the caller's Namespaces.
		setSchema( new Schema( namespaces, namespace ));
		setName( name );
		setJavaClass( javaClass );
	}
	
	public String toString()
	{
		try
		{
			// getJavaClass can throw SchemaException, which is caught so that toString itself
			// never throws.
			return "SerializeType( class="+getJavaClass()+" )";
		}
		catch( SchemaException e )
		{
			return "SerializeType( "+e+" )";
		}
	}
	
	//****************************************************************************
	// Type implementation
	//****************************************************************************
	
	public boolean isStandard()
	{
		// Counts as standard only when no Namespaces is attached.
		return getNamespaces() == null;
	}
	
	public void writeSchema( Element root ) throws SchemaException
	{
		String tmePrefix = Namespaces.getPrefix( root, SchemaProperties.getTmeNamespace(), "tme" );
		
		Element definition = root.addElement( "complexType" );
		definition.setAttribute( "name", getName() );
		
			Element complex = definition.addElement( "complexContent" );
			
				Element restriction = complex.addElement( "restriction" );
				// Describes this type as a restriction of tme:java whose class attribute is fixed
				// to this type's Java name.
				restriction.setAttribute( "base", tmePrefix+":java" );
				
					Element attribute = restriction.addElement( "attribute" );
					attribute.setAttribute( "ref", tmePrefix+":class" );
					attribute.setAttribute( tmePrefix, "class", getJavaName() );
	}

	//****************************************************************************
	// objects
	//****************************************************************************
	
	public void writeType( IWriter writer ) throws IOException
	{
		String xsiPrefix = Namespaces.getPrefix( writer.getElement(), writer.getVersion() + "-instance", "xsi" ); 
		String tmePrefix = Namespaces.getPrefix( writer.getElement(), SchemaProperties.getTmeNamespace(), "tme" );

		writer.writeAttribute( xsiPrefix, "type", tmePrefix+":java" );
	}
	
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// Records the runtime class, not the declared one, so readObject recreates the actual
		// subclass.
		writer.writeAttribute( Namespaces.getPrefix( writer.getElement(), SchemaProperties.getTmeNamespace(), "tme" ), "class", object.getClass().getName());
			
		if( object instanceof ISerializable )
		{
			((ISerializable)object).write( writer );
		}
		else
		{
			// java serialize this object
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream objectOutput = new ObjectOutputStream( baos );
			// Objects that are not java.io.Serializable raise NotSerializableException, which is
			// an IOException.
			objectOutput.writeObject( object );
			
			byte[] data = baos.toByteArray();
			writer.writeText( Base64.toBase64( data ));
		}
	}
	  
	public void readObject( IReader reader, Value value ) throws IOException
	{
		try
		{
			String typeName = reader.readAttributeValue( "class" );
			
			final Class type = ClassLoaders.loadClass( typeName );
			// Checks whether the named class implements ISerializable, loading that interface once
			// on first use.
			if(( serializableClass == null? (serializableClass = classForName("electric.xml.io.ISerializable")):serializableClass).isAssignableFrom( type ))
			{			
				// Requires an accessible no-argument constructor, and any failure here becomes an
				// IOException in the Throwable handler.
				ISerializable object = (ISerializable)type.newInstance();
				value.setObject( object );
				
				// Without child elements, the object keeps its freshly constructed state.
				if( reader.getElement().hasElements())
					object.read( reader.getReaderAt( 1 ));
			}
			else
			{
				// only a class that is written by java serialization is read by it
				if( !( new Namespaces( SchemaProperties.getDefaultSchema() ).getTypeForJavaClass( type ) instanceof SerializeType ))
					throw new IOException( typeName+" is not written by java serialization" );
				
				String text = reader.readText();
				byte[] data = Base64.fromBase64( text );
				
				// java read object, whose own class is the one named by the class attribute
				ByteArrayInputStream bais = new ByteArrayInputStream( data );
				ObjectInputStream objectInput = new ObjectInputStream( bais );
				// Keeps any filter already set on the stream so that it still applies inside the
				// wrapper.
				final ObjectInputFilter configured = objectInput.getObjectInputFilter();
				objectInput.setObjectInputFilter( new ObjectInputFilter()
				{
					public ObjectInputFilter.Status checkInput( ObjectInputFilter.FilterInfo info )
					{
						// At depth 1, the stream's class must be the named class or one of its
						// supertypes. For example, with class="java.util.ArrayList", an ArrayList
						// passes but a HashMap is rejected.
						if( info.depth() == 1 && info.serialClass() != null && !info.serialClass().isAssignableFrom( type ))
							return ObjectInputFilter.Status.REJECTED;
						
						// Every other case, including nested objects, is deferred to the
						// configured filter, or UNDECIDED when there is none.
						return configured == null ? ObjectInputFilter.Status.UNDECIDED : configured.checkInput( info );
					}
				});
				
				value.setObject( objectInput.readObject());
			}
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Throwable t )
		{
			// Class loading, reflection and deserialization errors all reach the caller as
			// IOException carrying only t.toString().
			throw new IOException( t.toString() );
		}
	}
 
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked error, so the static initializers calling
            // this need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
