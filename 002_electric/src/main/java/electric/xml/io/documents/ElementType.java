/*
 * Serializes an XML Element as one "element" field that holds the element's bytes, and rebuilds it
 * by parsing those bytes into a new Document and taking that document's root. writeSchema
 * describes the matching complex type, whose single field is typed as a byte array. A parse
 * failure while reading is reported as an IOException that carries the parser's message.
 */
package electric.xml.io.documents;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class ElementType extends Type
{	
	/**
	 * Runtime class of byte[], used only to look up the schema type name of the single field.
	 */
	private static final Class BYTE_ARRAY = new byte[0].getClass();
	
	public ElementType()
	{
		setInhibit( true );
	}
	
	public void writeSchema( Element type ) throws SchemaException  
	{
		Element complexType = type.addElement( "complexType" );
		complexType.setAttribute( "name", "element" );
		Element sequence = complexType.addElement( "sequence" );
		Element elem = sequence.addElement( "element" ); 
		elem.setAttribute( "name", "element" );
		elem.setAttribute( "type", getName(elem,BYTE_ARRAY) );
	}

	public void writeObject( IWriter writer, Object value )
		throws IOException
	{
		// The element is flattened to its serialized bytes, so the reader gets back a copy in its
		// own Document rather than the same node.
		writer.writeObject( "element", ((Element)value).getBytes() );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		try
		{
			// The cast expects the field to have been read back as a byte array, mirroring what
			// writeObject stores.
			value.setObject( new Document((byte[])reader.readObject("element")).getRoot() );
		}
		catch (ParseException e)
		{
			throw new IOException( e.toString() );
		}
	}
}
