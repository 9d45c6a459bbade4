/*
 * Maps an ArrayList to and from XML as a flat run of item elements, one per list entry, and
 * describes that shape in a schema complexType named arraylist. writeObject emits the items in
 * list order and readObject appends them in document order, so order and duplicates survive a
 * round trip.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Apache ArrayList Support
 */

public class ArrayListType extends Type
{	
	
	public ArrayListType()
	{
		setInhibit( true );
	}
		
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "arraylist" );
		Element elementElement = complexType.addElement( "sequence" ).addElement( "element" );
		elementElement.setAttribute( "name", "item" );
		elementElement.setAttribute( "minOccurs", "0" );
		elementElement.setAttribute( "maxOccurs", "unbounded" );
		// The Object class is loaded on the first call and cached in the static field, so each
		// item is typed with the name getName gives for Object.
		elementElement.setAttribute( "type", getName( elementElement, objectClass == null ? ( objectClass = loadClass( "java.lang.Object" ) ) : objectClass  ) );
	}

	public void writeObject( IWriter writer, Object obj ) throws IOException
	{
		ArrayList list = (ArrayList) obj;
		
		for ( Iterator i=list.iterator(); i.hasNext(); )
		{
			Object item = i.next();
			
			writer.writeObject( "item", item );
		}
	}
	
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		IReader[] items = reader.getReaders( "item" );
		
		// An ArrayList already held by value is appended to, not cleared; with no item elements
		// the result is an empty list, matching minOccurs 0.
		ArrayList list = (ArrayList) value.getObject();
		if ( list == null )
		{
			list = new ArrayList();
			value.setObject( list );
		}
		
		for ( int i=0; i<items.length; i++ )
			list.add( items[ i ].readObject() );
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
