/*
 * Models a postal address as an ordered array of lines plus an optional useType and sortCode,
 * serialized as an address element whose attributes carry the two optional fields and whose
 * addressLine children carry the lines in order.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Address implements ISerializable
{
	/**
	 * Starts as an empty array rather than null, so toString and write can loop over a new Address
	 * without a null check.
	 */
	private String[] lines = new String[0];
	private String useType;
	private String sortCode;


	public Address()
	{
	}
	
	public Address( String[] lines )
	{
		this.lines = lines;
	}

    /**
     * Example: lines {"1 Main St", "Springfield"} give "Address( 1 Main St Springfield )", because
     * each line is followed by one space.
     */
    public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( "Address( " );

		for ( int i=0; i<lines.length; i++ )
			buffer.append( lines[i]+" " );

		buffer.append( ")" );
		
		return buffer.toString();
	}

	public void setUseType( String useType )
	{
		this.useType = useType;
	}
	
	public String getUseType()
	{
		return useType;
	}
	
	public void setSortCode( String sortCode )
	{
		this.sortCode = sortCode;
	}
	
	public String getSortCode()
	{
		return sortCode;
	}

	/**
	 * Each attribute is written only when it is set, then one addressLine child is written per
	 * array entry in array order.
	 */
	public void write( IWriter _writer ) throws IOException
	{
		IWriter writer = _writer.writeElement( "address" );

		if ( useType != null )	
			writer.writeAttribute( "useType", useType );

		if ( sortCode != null )
			writer.writeAttribute( "sortCode", sortCode );

		for ( int i=0; i<lines.length; i++ )
			writer.writeString( "addressLine", lines[i] );
	}
	
	/**
	 * Replaces the lines with the texts of the addressLine children collected by
	 * UDDIUtil.getTexts.
	 */
	public void read( IReader reader ) throws IOException
	{
		useType = reader.readAttributeValue( "useType" );
		sortCode = reader.readAttributeValue( "sortCode" );
		
		lines = UDDIUtil.getTexts( reader, "addressLine" );
	}
}
