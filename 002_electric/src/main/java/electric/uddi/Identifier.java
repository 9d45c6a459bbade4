/*
 * Holds a keyed reference made of a key name, a key value and an optional tModel key, and writes
 * and reads it as the keyName, keyValue and tModelKey attributes of a keyedReference element.
 * Arrays of these are written and read as an identifierBag through UDDIUtil, with the element
 * class looked up once and cached for later reads.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Identifier
	implements ISerializable
{
	private String name;
	private String value;
	private String tModelKey;

	// constructors
	
	public Identifier()
	{
	}
	
	public Identifier( String name, String value )
	{
		this.name  = name;
		this.value = value;
	}

	public Identifier( String name, String value, String tModelKey )
	{		
		this.name      = name;
		this.value     = value;		
		this.tModelKey = tModelKey;
	}

	// object methods 
	
	public String toString()
	{
		return  "Identifier" + 
		        "( " +
		        "name: " + name + ", " + 
		        "value: " + value + ", " +
		        "tModelKey: " + tModelKey +
		        " )";
	}

	/**
	 * Name and value must be non-null on this object and must match exactly. A tModel key only
	 * counts when both objects have one, so ("a","b",null) equals ("a","b","uuid:x"), and keys
	 * that differ only in letter case also match.
	 */
	public boolean equals( Object o )
	{
		if( !(o instanceof Identifier) )
			return false;

		Identifier i = (Identifier) o;

		// tModel keys are compared case-insensitively, and only when both are set
		if( ( tModelKey != null ) && ( i.tModelKey != null ) )
			if( !tModelKey.toLowerCase().equals( i.tModelKey.toLowerCase() ) )
				return false;
			    		
		return name.equals( i.name ) && 
		       value.equals( i.value );
	}

	/**
	 * Only name and value feed the hash, which keeps equal objects at equal hashes because equals
	 * may ignore the tModel key; a null name or value throws NullPointerException.
	 */
	public int hashCode()
	{
		return name.hashCode() + value.hashCode();
	}
	
    //-----------------------------------------------------
    //
    // public api
    //
    //-----------------------------------------------------
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public void setValue( String value )
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setTModelKey( String tModelKey )
	{
		this.tModelKey = tModelKey;
	}
	
	public String getTModelKey()
	{
		return tModelKey;
	}
	
    //-----------------------------------------------------
    //
    // ISerializable
    //
    //-----------------------------------------------------

	public void write( IWriter writer )
		throws IOException
	{
		IWriter w = writer.writeElement( "keyedReference" );
		w.writeAttribute( "keyName", name );
		w.writeAttribute( "keyValue", value );
		
		// keyName and keyValue are always written, while the tModelKey attribute is left out when
		// unset.
		if( tModelKey != null )
			w.writeAttribute( "tModelKey", tModelKey );
	}
	
	public void read( IReader reader )
		throws IOException
	{
		name      = reader.readAttributeValue( "keyName" );
		value     = reader.readAttributeValue( "keyValue" );
		tModelKey = reader.readAttributeValue( "tModelKey" );
	}
	
	
	// identifier bag list
	
	static Class identifierClass;
	
	public static void writeList( IWriter writer, Identifier[] list )
		throws IOException
	{
		UDDIUtil.writeList( writer, "identifierBag", list );
	}
	  
	public static Identifier[] readList( IReader reader ) 
	{
		// The Class is resolved on the first call and kept in identifierClass for later calls.
		return (Identifier[]) UDDIUtil.readList( reader, (identifierClass == null) ? (identifierClass = classForName( "electric.uddi.Identifier" )) : identifierClass );
	}
	
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so readList needs no
     * throws clause.
     */
    static Class classForName( String className ) 
    {
    	try 
    	{
    	    return Class.forName( className );
    	} 
    	catch ( ClassNotFoundException e ) 
    	{
    		throw new NoClassDefFoundError( e.getMessage() );
    	}
    }
}
