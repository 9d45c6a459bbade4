package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/** 
* Represents a schema type that is an <all> group: elements that may come in any order. They
* are written in the order of the schema and read by name.
*/
public class All extends Type {
	private Type parentType;

	private SchemaElement[] elements = new SchemaElement[0];

	/** 
	* Reads an All from an XML schema
	*/
	public All( ComplexType parent, Element xml )
		throws SchemaException
	{
		parentType = parent;
		setSchema( parent.getSchema() );
		readSchema( xml );
	}

	public void addElement( SchemaElement schemaElement ) {
		elements = (SchemaElement[]) ArrayUtil.addElement( elements, schemaElement );
	}

	public SchemaElement[] getElements() {
		return elements;
	}

	public void addDependencies( Vector types ) 
		throws SchemaException 
	{
		for ( int i=0; i<elements.length; i++ ) {
			elements[ i ].addDependencies( types );
		}
	}

	public void writeJava( PrintWriter buffer )
		throws SchemaException
	{
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].writeJava( buffer );
		}
	}

	public Class getJavaClass() throws SchemaException {
		return parentType.getJavaClass();
	}

	public String getJavaName() throws SchemaException {
		return parentType.getJavaName();
	}

	public void readSchema( Element xml )
		throws SchemaException
	{
		Elements e = xml.getElements();
		while ( e.hasMoreElements() ) {
			Element child = e.next();
			if ( !child.getName().equals("element") ) {
				throw new SchemaException( "<all> currently only supports <element> children" );
			}

			addElement( new SchemaElement( this, child ) );
		}
	}

	public void writeSchema( Element xml, boolean payloadEncoding ) 
		throws SchemaException 
	{
		Element all = xml.addElement( "all" );
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].writeSchema( all, payloadEncoding );
		}
	}

	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		for ( int i=0; i<elements.length; i++ ) {
			writer.writeObject( elements[i], object );
		}
	}

	public void readObject( IReader reader, Value target )
		throws IOException
	{
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].readObject( reader, target );
		}
	}

	public void setSchema( Schema schema ) {
		super.setSchema( schema );
		for ( int i=0; i<elements.length; i++ ) {
			elements[i].setSchema( schema );
		}
	}
}
