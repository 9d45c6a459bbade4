/*
 * Represents a phone number with an optional use type. It is written as a phone element whose text
 * is the number and whose useType attribute appears only when set, and read takes the attribute
 * and the text back.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Phone
	implements ISerializable
{
	private String   number;
	private String   useType;	
	
	// constructors
	
	public Phone()
	{
	}
	
	public Phone( String number )
	{
		this.number = number;	
	}
	
	// object methods
	
	public String toString()
	{
		return  "Phone" +
		        "( " +
		        "number: " + number + ", " +
		        "useType: " + useType +
		        " )";
	}
	
    //------------------------------------------------------------
    //
    // public api
    //
    //------------------------------------------------------------

    public void setNumber( String number )
    {
    	this.number = number;
    }
    
    public String getNumber()
    {
    	return number;
    }

    public void setUseType( String useType )
    {
    	this.useType = useType;
    }
    
    public String getUseType()
    {
    	return useType;
    }

    //------------------------------------------------------------
    //
    // ISerializable
    //
    //------------------------------------------------------------

	public void write( IWriter writer )
		throws IOException
	{
		IWriter w = writer.writeElement( "phone" );
		
		// The optional attribute is written before the number text, and the number is written
		// unconditionally.
		if( useType != null )
			w.writeAttribute( "useType", useType );
			
		w.writeString( number );	
	}
	
	public void read( IReader reader )
		throws IOException
	{
    	// Both fields are overwritten from the element on each read.
    	useType = reader.readAttributeValue( "useType" );
    	number =  reader.readString();
	}
		    
}
