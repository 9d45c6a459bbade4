package electric.xml.io.collections.sun;

import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * Base of the types for the JDK 1.1 collections of com.sun.java.util.collections, each written as Object arrays
 * in named child elements.
 */
public abstract class CollectionType extends Type
{
	protected static final Class OBJECT_ARRAY_CLASS = new Object[0].getClass();

	/**
	 * writes the array as the child element with the given name
	 */
	protected void writeArray( IWriter writer, String name, Object[] array )
		throws IOException
	{
		// Every collection is written through the Object[] type, whatever its elements are.
		writer.writeObject( name, array, getType(OBJECT_ARRAY_CLASS) );
	}

	/**
	 * reads the array of the child element with the given name; an absent
	 * or nil element gives an empty array
	 */
	protected Object[] readArray( IReader reader, String name )
		throws IOException
	{
		IReader child = reader.getReader( name );
		// An absent child and a nil child both read as an empty array, so subclasses never see
		// null.
		Object[] array = ( child == null ) ? null : (Object[])child.readObject( getType(OBJECT_ARRAY_CLASS) );
		return array == null ? new Object[0] : array;
	}
}
