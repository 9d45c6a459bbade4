/*
 * Maps a HashSet to and from XML as a run of item elements and declares that shape as a schema
 * complexType named hashset with unbounded Object items. Items are written in the set's iteration
 * order and read back into the set the Value holds, or into a new one.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Apache HashSet Support
 */

public class HashSetType extends Type
{	
	
	public HashSetType()
	{
		setInhibit( true );
	}
		
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "hashset" );
		Element elementElement = complexType.addElement( "sequence" ).addElement( "element" );
		elementElement.setAttribute( "name", "item" );
		elementElement.setAttribute( "minOccurs", "0" );
		elementElement.setAttribute( "maxOccurs", "unbounded" );
		elementElement.setAttribute( "type", getName( elementElement, objectClass == null ? ( objectClass = loadClass( "java.lang.Object" ) ) : objectClass  ) );
	}

	public void writeObject( IWriter writer, Object obj ) throws IOException
	{
		HashSet set = (HashSet) obj;
		
		for ( Iterator i=set.iterator(); i.hasNext(); )
		{
			Object item = i.next();
			
			writer.writeObject( "item", item );
		}
	}
	
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		IReader[] items = reader.getReaders( "item" );
		HashSet set = (HashSet) value.getObject();
		if ( set == null )
		{
			set = new HashSet();
			value.setObject( set );
		}
		
		// Equal items collapse into one, so a document with repeated items yields fewer entries
		// than item elements; an existing set is added to, not replaced.
		for ( int i=0; i<items.length; i++ )
			set.add( items[ i ].readObject() );
	}
	
	//
	// .. fields
	//
	
	static Class objectClass;
	
	//
	// .. helper methods
	//
	
	static Class loadClass( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			// Wrapping the checked exception in an Error lets callers skip a throws clause;
			// java.lang.Object ships with the platform, so this lookup does not fail in practice.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	
}
