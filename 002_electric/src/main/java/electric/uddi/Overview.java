/*
 * Models an overviewDoc made of a Descriptions collection and an optional URL. write emits the
 * descriptions first and adds an overviewURL child only when one is set, and read takes them back
 * in the same order.
 */
package electric.uddi;

import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * An overview document: optional descriptions plus an optional URL pointing
 * to more detailed information. Serialized as an overviewDoc element.
 */
 
public final class Overview
	implements ISerializable
{
    /**
     * Descriptions of the overview, possibly in several languages.
     */
	 
	private Descriptions descriptions = new Descriptions();
	
    /**
     * Optional URL pointing to more detailed information.
     */
	 
	private String overviewURL;

	// constructors
	
	public Overview()
	{
	}
	
	/**
	 * Adds the description to the initially empty Descriptions rather than replacing the
	 * collection.
	 */
	public Overview( Description description, String overviewURL )
	{
		addDescription( description );
		this.overviewURL = overviewURL;
	}

	// object methods
	
	public String toString()
	{
		return  "Overview" + 
		        "( " + 
		        "description: " + descriptions + ", " +
		        "overviewURL: " + overviewURL +
		        " )";
	}
    
    //--------------------------------------------------------
    //
    //  public api
    //
    //--------------------------------------------------------
 
	public void addDescription( Description description )
	{
		descriptions.addDescription( description );	
	}

	public void removeDescription( String lang )
	{
		descriptions.removeDescription( lang );
	}
	
	public Descriptions getDescriptions()
	{
		return descriptions;	
	}
	
	public void setDescriptions( Descriptions descriptions )
	{
		this.descriptions = descriptions;
	}
	
	public void setOverviewURL( String overviewURL )
	{
		this.overviewURL = overviewURL;
	}
	
	public String getOverviewURL()
	{
		return overviewURL;
	}

    //--------------------------------------------------------
    //
    //  ISerializable
    //
    //--------------------------------------------------------
	  
	public void write( IWriter writer )
		throws IOException
	{
		IWriter w = writer.writeElement( "overviewDoc" );
		
		descriptions.write( w );
		
		if( overviewURL != null )
			w.writeString( "overviewURL", overviewURL );
	}

	public void read( IReader reader )
		throws IOException
	{
    	// Descriptions are replaced only when at least one description element is present;
    	// otherwise the object keeps what it already holds, which for a new Overview is the empty
    	// collection created with it.
    	Elements elements = reader.readElements( "description" );
    	
    	if( elements.hasMoreElements() )
    		descriptions = new Descriptions( elements );
    	
    	// Unlike the descriptions, overviewURL is always assigned from readString, so a value set
    	// before read does not survive it.
    	overviewURL = reader.readString( "overviewURL" );	
	}
	
}
