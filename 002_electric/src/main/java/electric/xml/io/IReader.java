package electric.xml.io;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.array.ArrayType;

import java.io.IOException;

/**
 * Reads Java values from XML; the counterpart of IWriter. A reader stands on one element, and
 * its child readers stand on the child elements. Lookups of an absent child or attribute
 * return null.
 */
public interface IReader {
    
    public Element getElement();
    
    /**
     * Properties are shared by a reader and all its child readers, for example the attachments
     * of a message.
     */
    public Object getProperty( String name );
    
    public void setProperty( String name, Object value );
    
    /**
     * Returns null when there is no child with that name.
     */
    public IReader getReader( String name );
    
    /**
     * Child elements are counted from 1.
     */
    public IReader getReaderAt( int index );
    
    public IReader[] getReaders();
    
    /**
     * Returns only the child readers whose element has this name.
     */
    public IReader[] getReaders( String name );
    
    public String readAttributeValue( String name );
    
    public Element readElement( String name );
    
    public Elements readElements( String name );
    
    /**
     * The text of the element, or "" if it has none; null if the element is nil.
     */
    public String readString();
    
    public String readString( String name );
    
    /**
     * The text of the element as it stands, or null if it has none.
     */
    public String readText();
    
    /**
     * Type lookups declare IOException because resolving a type can fail, as in IWriter.
     */
    public Object readObject() throws IOException;
    
    public Object readObject( String name ) throws IOException;
    
    /**
     * The type given is the declared one; a reader may use the type the element names instead, as
     * EncodedReader does with xsi:type.
     */
    public Object readObject( Type type ) throws IOException;
    
    public Value readValue() throws IOException;
    
    public Value readValue( Type type ) throws IOException;
    
    /**
     * The caller supplies the Value, so the array can be set in it before its items are read.
     */
    public void readArray( ArrayType arrayType, Value value ) throws IOException;
}
