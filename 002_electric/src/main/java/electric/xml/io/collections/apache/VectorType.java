/*
 * Maps a Vector to and from XML as a flat run of item elements in index order and writes the
 * matching schema complexType named vector. readObject appends the items in document order to the
 * vector held by the Value, so order and duplicates survive a round trip.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector Support
 */

public class VectorType extends Type
{
	
	public VectorType()
	{
		setInhibit( true );
	}
	
	public void writeSchema( Element element ) throws SchemaException
	{
		Element complexType = element.addElement( "complexType" );
		complexType.setAttribute( "name", "vector" );
		Element elementElement = complexType.addElement( "sequence" ).addElement( "element" );
		elementElement.setAttribute( "name", "item" );
		elementElement.setAttribute( "minOccurs", "0" );
		elementElement.setAttribute( "maxOccurs", "unbounded" );
		elementElement.setAttribute( "type", getName( elementElement, objectClass == null ? ( objectClass = loadClass( "java.lang.Object" ) ) : objectClass ) );
	}

	public void writeObject( IWriter writer, Object obj ) throws IOException
	{
		Vector v = (Vector) obj;
		
		for ( Enumeration e=v.elements(); e.hasMoreElements(); )
		{
			Object item = e.nextElement();
			
			writer.writeObject( "item", item );
		}
	}
	
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		Vector vector = (Vector) value.getObject();
		// Items are fetched before the null check so a new vector can be sized to their count, for
		// example 3 items gives capacity 3 and no regrowth while filling; an existing vector is
		// appended to as it is.
		IReader[] items = reader.getReaders( "item" );
		if ( vector == null )
		{
			vector = new Vector( items.length );
			value.setObject( vector );
		}
		
		for ( int i=0; i<items.length; i++ )
			vector.addElement( items[ i ].readObject() );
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
