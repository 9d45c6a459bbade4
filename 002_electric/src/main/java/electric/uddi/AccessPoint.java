/*
 * Holds one endpoint address with an optional URL type and converts it to and from an accessPoint
 * element, where the type is an attribute and the address is the element's text.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class AccessPoint implements ISerializable
{
	private String address;
	private String URLType;
	

	public AccessPoint()
	{
	}
	
	public AccessPoint( String address, String URLType )
	{
		this.address = address;
		this.URLType = URLType;
	}

    public String toString()
	{
		return "AccessPoint( address: "+address+", URLType: "+URLType+" )";
	}

    /**
     * Two access points are equal when both address and URL type match as strings; hashCode below
     * sums the hashes of the same two fields, so equal objects hash alike.
     */
    public boolean equals( Object object )
    {
	    return ( object instanceof AccessPoint &&
	             ((AccessPoint)object).address.equals( address ) &&
	             ((AccessPoint)object).URLType.equals( URLType ) );
    }

	public int hashCode()
	{
		return address.hashCode()+URLType.hashCode();
	}	
	
	public void setAddress( String address )
	{
		this.address = address;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public void setURLType( String URLType )
	{
		this.URLType = URLType;
	}
	
	public String getURLType()
	{
		return URLType;
	}


	/**
	 * The URLType attribute is written only when the type is non-null, and the address always
	 * becomes the element's text content.
	 */
	public void write( IWriter _writer ) throws IOException
	{
		IWriter writer = _writer.writeElement( "accessPoint" );
		
		if ( URLType != null )
			writer.writeAttribute( "URLType", URLType );
			
		writer.writeString( address );
	}

	/**
	 * Reads the attribute before the text of the same element, mirroring write.
	 */
	public void read( IReader reader ) throws IOException
	{
		URLType = reader.readAttributeValue( "URLType" );
		address = reader.readString();
	}
}
