/*
 * Maps a TreeSet to and from XML as unbounded item elements typed as Object and declares that
 * shape in a schema complexType named treeset. Items are written in the set's ascending order and
 * read back into the set the Value holds, or into a new one.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Apache TreeSet Support
 */

public class TreeSetType extends Type
{	
	
	public TreeSetType()
	{
		setInhibit( true );
	}
		
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "treeset" );
		Element elementElement = complexType.addElement( "sequence" ).addElement( "element" );
		elementElement.setAttribute( "name", "item" );
		elementElement.setAttribute( "minOccurs", "0" );
		elementElement.setAttribute( "maxOccurs", "unbounded" );
		// The Object class is loaded once and kept in the static field for later schema writes.
		elementElement.setAttribute( "type", getName( elementElement, objectClass == null ? ( objectClass = loadClass( "java.lang.Object" ) ) : objectClass  ) );
	}

	public void writeObject( IWriter writer, Object obj ) throws IOException
	{
		TreeSet set = (TreeSet) obj;
		
		for ( Iterator i=set.iterator(); i.hasNext(); )
		{
			Object item = i.next();
			
			writer.writeObject( "item", item );
		}
	}
	
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		IReader[] items = reader.getReaders( "item" );
		TreeSet set = (TreeSet) value.getObject();
		if ( set == null )
		{
			// This set uses natural ordering, so items must be mutually Comparable or add throws
			// ClassCastException; equal items collapse, so repeats in the document shrink the set.
			set = new TreeSet();
			value.setObject( set );
		}
		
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
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	
}
