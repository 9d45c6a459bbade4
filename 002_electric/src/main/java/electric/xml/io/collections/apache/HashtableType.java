/*
 * Maps a Hashtable to and from XML as item elements, each holding a key child followed by a value
 * child, and publishes that layout as a schema complexType named Map. writeObject walks the keys
 * and looks each value up again; readObject puts every pair it reads into the Value's table,
 * creating one when absent.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableType extends Type
{
	
	public HashtableType()
	{
		setInhibit( true );
	}
	
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "Map" );
		Element elementElement = complexType.addElement( "sequence" ).addElement( "element" );
		elementElement.setAttribute( "name", "item" );
		elementElement.setAttribute( "minOccurs", "0" );
		elementElement.setAttribute( "maxOccurs", "unbounded" );
		Parent sequence = elementElement.addElement( "complexType" ).addElement( "sequence" );
		
		Element sub = sequence.addElement( "element" );	
		sub.setAttribute( "name", "key" );
		// Object's class is loaded on first use and cached in the static field, so both key and
		// value get the type name getName reports for Object.
		sub.setAttribute( "type", getName( sub, objectClass != null ? objectClass : ( objectClass = loadClass( "java.lang.Object" ) ) ) );

		sub = sequence.addElement( "element" );	
		sub.setAttribute( "name", "value" );
		sub.setAttribute( "type", getName( sub, objectClass != null ? objectClass : ( objectClass = loadClass( "java.lang.Object" ) ) ) );
	}

	public void writeObject( IWriter writer, Object obj ) throws IOException
	{
		Hashtable map= (Hashtable) obj;
		
		for ( Enumeration e=map.keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			Object value = map.get( key );
			
			IWriter itemWriter = writer.writeElement( "item" );
			
			itemWriter.writeObject( "key", key );
			itemWriter.writeObject( "value", value );
		}
	}
	
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		IReader[] items = reader.getReaders( "item" );
		Hashtable map = (Hashtable) value.getObject();
		if ( map == null )
		{
			map = new Hashtable();
			value.setObject( map );
		}
		
		for ( int i=0; i<items.length; i++ )
		{
			IReader itemReader = items[ i ];
			
			// Hashtable rejects null keys and values, so put throws NullPointerException if either
			// read returns null; a duplicate key overwrites the earlier value.
			map.put( itemReader.readObject( "key" ), itemReader.readObject( "value" ) );
		}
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
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	
}
