/*
 * Abstract base for simple-content types. Its restricted read and write hooks ignore the
 * Restriction argument and fall back to the ordinary readObject and writeObject, which subclasses
 * may override to apply facets.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;

import java.io.IOException;

public abstract class SimpleType extends Type
{
	public SimpleType()
	{
	}
	
	public SimpleType( String namespace, String name, Class javaClass )
	{
		// Wraps the namespace in a Schema that has the default version and qualification flags.
		super( new Schema( namespace ), name, javaClass );
	}
	
	//****************************************************************************
    // restricted objects
    //****************************************************************************
    
    public void writeObjectRestricted( IWriter writer, Object object, Restriction type ) throws IOException
    {
    	writeObject( writer, object ); 
    }
    
    public void readObjectRestricted( IReader reader, Value value, Restriction type ) throws IOException
    {
    	readObject( reader, value );
    }
}
