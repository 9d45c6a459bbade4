/*
 * Writes a TreeMap from the com.sun.java.util.collections library as two parallel object arrays,
 * keys and values, where index i in one belongs with index i in the other. writeSchema declares
 * both children in a sequence, writeObject fills the arrays during one pass over the entry set,
 * and readObject puts each pair back into a map. The child names keys and values have to agree
 * across all three methods.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;
import com.sun.java.util.collections.TreeMap;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * inline support for Sun's TreeMap collection
 * 
 */
public class TreeMapType extends CollectionType {
	/**
	 * writes a schema for Sun's TreeMap type
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunTreeMap" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element keysElement = sequence.addElement( "element" );
		keysElement.setAttribute( "name", "keys" );
		keysElement.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), keysElement ) );

		Element valuesElement = sequence.addElement( "element" );
		valuesElement.setAttribute( "name", "values" );
		valuesElement.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), valuesElement ) );
	}
	
	/**
	 * write the TreeMap to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		TreeMap map = (TreeMap) object;
		// One entry iterator fills both arrays, and a TreeMap's entry set runs in ascending key
		// order, so keys comes out sorted; for a map of 2 entries, keys[0] is the smaller key and
		// values[0] its value.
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
		TreeMap map = (TreeMap)value.getObject();
		if ( map == null ) {
			// A TreeMap built with no comparator orders by the keys' natural ordering, so the keys
			// read back must be mutually comparable or put will fail.
			map = new TreeMap();
			value.setObject( map );
		}
		Object keys[] = readArray( reader, "keys" );
		Object values[] = readArray( reader, "values" );
		
		// Bounded by keys.length, so values must be at least as long; duplicate keys keep the
		// value from the later index.
		for( int i=0; i<keys.length; i++ )
			map.put( keys[i], values[i] );
	}
}
