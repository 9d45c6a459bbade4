package electric.xml.io.collections.sun;

import com.sun.java.util.collections.TreeSet;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * inline support for Sun's TreeSet collection
 * 
 */
public class TreeSetType extends CollectionType {
	/**
	 * writes a schema for a Sun TreeSet.
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		// The set travels as a single Object array field named elements, matching the name used by
		// writeObject and readObject.
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunTreeSet" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element element = sequence.addElement( "element" );
		element.setAttribute( "name", "elements" );
		element.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), element ) );
	}
	
	/**
	 * write the set to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		TreeSet set = (TreeSet) object;
		// toArray yields the elements in ascending order.
		writeArray( writer, "elements", set.toArray() );
	}

	/**
	 * read the attributes and sub elements of the specified element. 
	 */
	public void readObject ( IReader reader, Value value ) throws IOException {
		// A new set uses natural ordering, so the elements read must be mutually comparable; an
		// existing set in value keeps its comparator and contents.
		TreeSet set = (TreeSet)value.getObject();
		if ( set == null ) {
			set = new TreeSet();
			value.setObject( set );
		}
		Object elements[] = readArray( reader, "elements" );
		for( int i=0; i<elements.length; i++ )
			set.add( elements[i] );
	}
}
