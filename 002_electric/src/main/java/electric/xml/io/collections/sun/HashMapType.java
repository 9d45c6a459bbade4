/*
 * Writes a HashMap from the com.sun.java.util.collections library as two parallel object arrays,
 * keys and values, where index i of one pairs with index i of the other. writeSchema declares both
 * children in a sequence, writeObject fills the arrays in one pass over the entry set, and
 * readObject rebuilds the map by putting each pair back. The child names keys and values must stay
 * the same in all three methods.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * inline support for Sun's HashMap collection
 * 
 */
public class HashMapType extends CollectionType {
	/**
	 *  writes a schema for Sun's HashMap class
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunHashMap" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element keysElement = sequence.addElement( "element" );
		keysElement.setAttribute( "name", "keys" );
		keysElement.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), keysElement ) );

		Element valuesElement = sequence.addElement( "element" );
		valuesElement.setAttribute( "name", "values" );
		valuesElement.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), valuesElement ) );
	}
	
	/**
	 * write the map to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		HashMap map = (HashMap) object;
		// Both arrays are sized to the map, and a single entry iterator fills them together, so a
		// map with 3 entries yields keys[0..2] and values[0..2] taken from the same three entries.
		Object keys[] = new Object[ map.size() ];
		Object values[] = new Object[ map.size() ];

		Iterator entries = map.entrySet().iterator();
		for( int i=0; i<keys.length; i++ )
		{
			Map.Entry entry = (Map.Entry)entries.next();
			keys[i] = entry.getKey();
			values[i] = entry.getValue();
		}

		writeArray( writer, "keys", keys );
		writeArray( writer, "values", values );
	}

	/**
	 * read the attributes and sub elements of the specified element. 
	 */
	public void readObject ( IReader reader, Value value ) throws IOException {
		// An existing map in value is added to rather than replaced; a new map is created and
		// stored back only when value holds null.
		HashMap map = (HashMap)value.getObject();
		if ( map == null ) {
			map = new HashMap();
			value.setObject( map );
		}
		Object keys[] = readArray( reader, "keys" );
		Object values[] = readArray( reader, "values" );
		
		// The loop is bounded by keys.length, so values must hold at least as many items; a key
		// that appears twice keeps the value from its later index.
		for( int i=0; i<keys.length; i++ )
			map.put( keys[i], values[i] );
	}
}
