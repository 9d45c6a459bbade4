/*
 * Maps a Vector from the com.sun.java.util.collections library to and from XML as one child, named
 * elements, that holds an object array. writeSchema declares that shape, writeObject flattens the
 * vector with toArray, and readObject reads the array back and appends each item in array order,
 * so a round trip keeps the order of the items.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Vector;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * inline support for Sun's Vector collection
 * 
 */
public class VectorType extends CollectionType {
	/**
	 * writes a schema for Sun's Vector type
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunVector" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element element = sequence.addElement( "element" );
		element.setAttribute( "name", "elements" );
		element.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), element ) );
	}
	
	/**
	 * write the vector to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		Vector list = (Vector) object;
		writeArray( writer, "elements", list.toArray() );
	}

	/**
	 * read the attributes and sub elements of the specified element. 
	 */
	public void readObject ( IReader reader, Value value ) throws IOException {
		// Items are appended to a vector already held in value; only when value holds null is a
		// new vector created and stored back for the caller.
		Vector vector = (Vector)value.getObject();
		if ( vector == null ) {
			vector = new Vector();
			value.setObject( vector );
		}
		Object elements[] = readArray( reader, "elements" );
		for( int i=0; i<elements.length; i++ )
			vector.addElement( elements[i] );
	}
}
