/*
 * Maps a HashMap to and from XML, writing each entry as an item element whose key and value
 * children are written and read in that order. writeSchema describes the same nesting: an
 * unbounded item with an inner sequence of key then value, both typed as Object. readObject
 * rebuilds the entries into the map held by the Value, or into a new one when it holds none.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Apache HashMap Support
 */

public class HashMapType extends Type
{	
	
	public HashMapType()
	{
		setInhibit( true );
	}
		
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "hashmap" );
		Element elementElement = complexType.addElement( "sequence" ).addElement( "element" );
		elementElement.setAttribute( "name", "item" );
		elementElement.setAttribute( "minOccurs", "0" );
		elementElement.setAttribute( "maxOccurs", "unbounded" );
		Parent sequence = elementElement.addElement( "complexType" ).addElement( "sequence" );
		
		Element sub = sequence.addElement( "element" );	
		sub.setAttribute( "name", "key" );
		sub.setAttribute( "type", getName( sub, objectClass != null ? objectClass : ( objectClass = loadClass( "java.lang.Object" ) ) ) );

		sub = sequence.addElement( "element" );	
		sub.setAttribute( "name", "value" );
		sub.setAttribute( "type", getName( sub, objectClass != null ? objectClass : ( objectClass = loadClass( "java.lang.Object" ) ) ) );
	}

	public void writeObject( IWriter writer, Object obj ) throws IOException
	{
		HashMap map = (HashMap) obj;
		
		for ( Iterator i=map.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			
			// Each entry gets its own child writer, so key and value stay grouped under one item;
			// entries come out in the map's iteration order, which HashMap leaves unspecified.
			IWriter itemWriter = writer.writeElement( "item" );
			
			itemWriter.writeObject( "key", entry.getKey() );
			itemWriter.writeObject( "value", entry.getValue() );
		}
	}
	
	@SuppressWarnings({"unchecked"})
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		IReader[] items = reader.getReaders( "item" );
		HashMap map = (HashMap) value.getObject();
		if ( map == null )
		{
			map = new HashMap();
			value.setObject( map );
		}
		
		for ( int i=0; i<items.length; i++ )
		{
			IReader itemReader = items[ i ];
			
			// Java evaluates arguments left to right, so key is read before value; a key repeated
			// across items keeps only the last value read.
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
