/*
 * Maps a TreeMap to and from XML as item elements that each nest a key then a value, and writes a
 * matching schema complexType named treemap. writeObject walks the entries in ascending key order,
 * so the document lists items sorted; readObject puts the pairs back into the map the Value holds
 * or into a new one.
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
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Apache TreeMap Support
 */

public class TreeMapType extends Type
{	
	
	public TreeMapType()
	{
		setInhibit( true );
	}
		
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "treemap" );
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
		TreeMap map = (TreeMap) obj;
		
		for ( Iterator i=map.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			
			IWriter itemWriter = writer.writeElement( "item" );
			
			itemWriter.writeObject( "key", entry.getKey() );
			itemWriter.writeObject( "value", entry.getValue() );
		}
	}
	
	@SuppressWarnings({"unchecked"})
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		IReader[] items = reader.getReaders( "item" );
		TreeMap map = (TreeMap) value.getObject();
		if ( map == null )
		{
			// A new TreeMap uses natural ordering, so every key read must be Comparable with the
			// others or put throws ClassCastException; a map already in value keeps its own
			// comparator.
			map = new TreeMap();
			value.setObject( map );
		}
		
		for ( int i=0; i<items.length; i++ )
		{
			IReader itemReader = items[ i ];
			
			// Key is read before value because Java evaluates arguments left to right; a repeated
			// key keeps the last value.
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
