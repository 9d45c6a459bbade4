package electric.xml.io.collections.sun;

import com.sun.java.util.collections.HashSet;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * inline support for Sun's HashSet collection
 * 
 */
public class HashSetType extends CollectionType {
	/**
	 * writes a schema for a Sun HashSet instance
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		// The set travels as a single Object array field named elements, matching the name used by
		// writeObject and readObject.
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunHashSet" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element element = sequence.addElement( "element" );
		element.setAttribute( "name", "elements" );
		element.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), element ) );
	}

	/**
	 * write the HashSet to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		HashSet set = (HashSet) object;
		// toArray follows hash iteration order, so element order in the output carries no meaning.
		writeArray( writer, "elements", set.toArray() );
	}

	/**
	 * read the attributes and sub elements of the specified element. 
	 */
	public void readObject ( IReader reader, Value value ) throws IOException {
		// An existing set held by value is added to, not cleared; equal elements read twice
		// collapse into one.
		HashSet set = (HashSet)value.getObject();
		if ( set == null ) {
			set = new HashSet();
			value.setObject( set );
		}
		Object elements[] = readArray( reader, "elements" );
		for( int i=0; i<elements.length; i++ )
			set.add( elements[i] );
	}
}
