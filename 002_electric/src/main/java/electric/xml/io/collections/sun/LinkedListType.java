/*
 * Maps a LinkedList from the com.sun.java.util.collections library to and from XML as one child,
 * named elements, that holds an object array. writeSchema declares that shape, writeObject
 * flattens the list with toArray, and readObject reads the array back and appends each item in
 * array order, so the order of the list is kept across a round trip.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.LinkedList;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * inline support for Sun's LinkedList collection
 * 
 */
public class LinkedListType extends CollectionType {
	/**
	 * writes a schema for Sun's LinkedList class
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunLinkedList" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element element = sequence.addElement( "element" );
		element.setAttribute( "name", "elements" );
		element.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), element ) );
	}

	/**
	 * write the list to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		LinkedList list = (LinkedList) object;
		writeArray( writer, "elements", list.toArray() );
	}

	/**
	 * read the attributes and sub elements of the specified element. 
	 */
	public void readObject ( IReader reader, Value value ) throws IOException {
		// Items are appended to a list already held in value; a new list is created and stored
		// back into value only when value holds null.
		LinkedList list = (LinkedList)value.getObject();
		if ( list == null ) {
			list = new LinkedList();
			value.setObject( list );
		}
		Object elements[] = readArray( reader, "elements" );
		for( int i=0; i<elements.length; i++ )
			list.add( elements[i] );
	}
}
