/*
 * Writes a Hashtable from the com.sun.java.util.collections library as two parallel object arrays,
 * keys and values, with keys[i] paired to values[i]. writeSchema declares the two children in a
 * sequence, writeObject copies the table into the arrays by walking its key and value enumerations
 * side by side, and readObject rebuilds the table by putting each pair. The child names must match
 * across the three methods.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Hashtable;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * inline support for Sun's Hashtable collection
 * 
 */
public class HashtableType extends CollectionType {
	/**
	 * writes a schema for Sun's Hashtable class
	 */
	public void writeSchema ( Element parent ) throws SchemaException {
		Type arrayType = getType( OBJECT_ARRAY_CLASS );		
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", "SunHashtable" );
		
		Element sequence = complexType.addElement( "sequence" );
		Element keysElement = sequence.addElement( "element" );
		keysElement.setAttribute( "name", "keys" );
		keysElement.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), keysElement ) );

		Element valuesElement = sequence.addElement( "element" );
		valuesElement.setAttribute( "name", "values" );
		valuesElement.setAttribute( "type", Type.getName( arrayType.getNamespace(), arrayType.getName(), valuesElement ) );
	}
	
	/**
	 * write the Hashtable to the writer
	 */
	public void writeObject ( IWriter writer, Object object ) throws IOException {
		Hashtable map = (Hashtable) object;
		Object keys[] = new Object[ map.size() ];
		Object values[] = new Object[ map.size() ];

		// Keys and values come from two separate enumerations, so the pairing of keys[i] with
		// values[i] depends on both visiting the entries in the same order; the loop takes exactly
		// size() items from each.
		Enumeration keysIterator = map.keys();
		Enumeration valuesIterator = map.elements();
		for( int i=0; i<keys.length; i++ )
		{
			keys[i] = keysIterator.nextElement();
			values[i] = valuesIterator.nextElement();
		}

		writeArray( writer, "keys", keys );
		writeArray( writer, "values", values );
	}

	/**
	 * read the attributes and sub elements of the specified element. 
	 */
	public void readObject ( IReader reader, Value value ) throws IOException {
		// Entries are merged into a table already held in value; only when value holds null is a
		// fresh table created and stored back.
		Hashtable map = (Hashtable)value.getObject();
		if ( map == null ) {
			map = new Hashtable();
			value.setObject( map );
		}
		Object keys[] = readArray( reader, "keys" );
		Object values[] = readArray( reader, "values" );
		
		// Pairs are put by index up to keys.length, so values needs at least that many items, and
		// a repeated key ends up with its last value.
		for( int i=0; i<keys.length; i++ )
			map.put( keys[i], values[i] );
	}
}
