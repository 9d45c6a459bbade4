/*
 * Declares the calls that write Java values as XML. Some calls build structure: elements, names,
 * attributes, namespace declarations and type markers. Others write values: text, primitives,
 * strings, objects, nil and arrays. The structure calls return an IWriter, while the value writers
 * return nothing. Every primitive, string and object writer comes in a form without a name and a
 * form that takes a name. getDocument and getElement expose the XML being written, and getType
 * resolves a Java class to a Type.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.SchemaAttribute;
import electric.xml.io.complex.SchemaElement;

import java.io.IOException;

public interface IWriter {
    
    public String getVersion();
    
    public Document getDocument();
    
    public Element getElement();
    
    public IWriter writeElement();
    
    public IWriter writeElement( String localname );
    
    public IWriter writeElement( String localname, String namespace );
    
    public IWriter writeElement( Element element );

    public IWriter writeName( String localname );
    
    public IWriter writeName( String localname, String namespace );
    
    public IWriter writeAttribute( String localname, String value );
    
    public IWriter writeAttribute( String prefix, String localname, String value );
    
    public IWriter writeNamespace( String prefix, String namespace );
    
    /**
     * Type markers can be given as a type name or as a Type, and both forms may throw IOException,
     * as getType may.
     */
    public IWriter writeType( String typeName ) throws IOException;
    
    public IWriter writeType( Type type ) throws IOException;
    
    public Type getType( Class type ) throws IOException;
    
    public void writeText( String text );
    
    public void writeBoolean( boolean value );
    
    public void writeBoolean( String name, boolean value );
    
    public void writeChar( char value );
    
    public void writeChar( String name, char value );
    
    public void writeByte( byte value );
    
    public void writeByte( String name, byte value );
    
    public void writeShort( short value );
    
    public void writeShort( String name, short value );
    
    public void writeInt( int value );
    
    public void writeInt( String name, int value );
    
    public void writeLong( long value );
    
    public void writeLong( String name, long value );
    
    public void writeFloat( float value );
    
    public void writeFloat( String name, float value );
    
    public void writeDouble( double value );
    
    public void writeDouble( String name, double value );
    
    public void writeString( String value );
    
    public void writeString( String name, String value );
    
    /**
     * Object writing is the only value path that declares IOException, alongside writeArray,
     * because it may have to resolve or write a Type.
     */
    public void writeObject( Object value ) throws IOException;
    
    public void writeObject( String name, Object value ) throws IOException;

    public void writeObject( Object value, Type type ) throws IOException;
    
    public void writeObject( String name, Object value, Type type ) throws IOException;
    
    public void writeNil();
    
    public void writeArray( ArrayType arrayType, Object array ) throws IOException;

    /**
     * These forms take the SchemaAttribute or SchemaElement that describes the item being written,
     * instead of a plain name.
     */
    public void writeObject( SchemaAttribute schemaAttribute, Object object ) throws IOException;
    
    public void writeObject( SchemaElement schemaElement, Object object ) throws IOException;
}
