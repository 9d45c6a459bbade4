package electric.xml.io.complex;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/** 
* Represents a schema type that is an <all> group: elements that may come in any order. They
* are written in the order of the schema and read by name, as a sequence's are; only the
* schema tag differs.
*/
public class All extends Sequence {
	/** 
	* Reads an All from an XML schema
	*/
	public All( ComplexType parent, Element xml )
		throws SchemaException
	{
		super( parent, xml );
	}

	public void writeSchema( Element xml, boolean payloadEncoding ) 
		throws SchemaException 
	{
		// Writes the same children a sequence would, under an all tag; reading is inherited
		// unchanged from Sequence.
		Element all = xml.addElement( "all" );
		SchemaElement[] elements = getElements();
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].writeSchema( all, payloadEncoding );
		}
	}
}
